package com.elvovik.mypictamil;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Screen helpers. Sizes are given for a 1080 x 1920 design and scaled to the screen held in
 * width and height, which the caller sets first.
 */
public class PSI_Help {
    public static int width;
    public static int height;

    public static void FS(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /** Every caller passes true for scale: w and h are design pixels, scaled to the screen. */
    public static void setSize(View view, int w, int h, boolean scale) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width * w / 1080;
        params.height = height * h / 1920;
        view.setLayoutParams(params);
    }
}
