/*
 * Shows a waiting screen with an image that spins without end below a title text view. In onCreate
 * the activity stores itself and that text view in static fields, so code outside this class can
 * reach them while the screen is open. The spinner is sized against a 1080x1920 reference screen.
 */
package com.elvovik.mypictamil;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class PSI_Video_Download extends AppCompatActivity {
    ImageView img_progress;
    public static TextView tv_title;
    /**
     * Assigned in onCreate and never cleared here, so it keeps pointing at the last instance that
     * was created.
     */
    public static PSI_Video_Download object;
    int screenheight, screenwidth;
    DisplayMetrics metrics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.psi_activity_download);

        metrics = getResources().getDisplayMetrics();
        screenheight = metrics.heightPixels;
        screenwidth = metrics.widthPixels;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        object = PSI_Video_Download.this;

        img_progress = findViewById(R.id.img_progress);
        tv_title = findViewById(R.id.tv_download);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) img_progress.getLayoutParams();
        // 265 reference pixels scaled by screen size; on a 1080x1920 screen the spinner is
        // 265x265.
        params.width = screenwidth * 265 / 1080;
        params.height = screenheight * 265 / 1920;
        img_progress.setLayoutParams(params);

        // Rotates around the image centre at a constant speed, one full turn every 3000 ms,
        // repeating forever.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setDuration(3000);
        img_progress.setAnimation(rotate);
        img_progress.startAnimation(rotate);
    }
}
