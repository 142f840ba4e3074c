package com.elvovik.onlineicon;

import com.elvovik.mypictamil.Utils;

import java.util.ArrayList;

/**
 * The promoted-apps grid's state: packArr and packageisLoad of Utils, with the names and whether
 * a fetch was started.
 */
public class Java_Grid_Utils extends Utils {
    public static boolean load = false;
    public static ArrayList<String> namearr = new ArrayList<>();
}
