/*
 * Static fields shared across screens: a blur value, two selected positions starting at -1, and
 * three 100-entry arrays.
 */
package com.elvovik.mypictamil;

import android.graphics.Bitmap;

public class PSI_Utill {
    public static int blur;
    public static Bitmap[] dynamicImg = new Bitmap[100];
    public static int ptn_pos = -1;
    public static int bg_pos = -1;
    public static int[] Seekpos = new int[100];
    public static int[] Seekpos1 = new int[100];
}
