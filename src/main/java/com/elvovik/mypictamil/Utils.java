/*
 * Static fields shared app-wide; lastPackName starts empty and packageisLoad starts false.
 */
package com.elvovik.mypictamil;

import java.util.ArrayList;

public class Utils {
    public static boolean isUpHoneycomb;
    public static ArrayList<String> packArr;
    public static String lastPackName = "";
    public static boolean packageisLoad = false;
}
