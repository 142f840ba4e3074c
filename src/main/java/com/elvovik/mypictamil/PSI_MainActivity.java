package com.elvovik.mypictamil;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.elvovik.snackvideo.activity.MainActivity;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * The hub: Snack videos, Video status and Privacy policy. Back asks through ExitActivity.
 */
public class PSI_MainActivity extends AppCompatActivity {
    /** A native ad kept for ExitActivity; it loads its own while this is null. */
    public static UnifiedNativeAd unifiedNativeAdbackup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.psi_activity_main);
        open(R.id.btn_snack, MainActivity.class);
        open(R.id.btn_status, PSI_Video_List.class);
        open(R.id.btn_privacy, PSI_WebActivity.class);
    }

    private void open(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PSI_MainActivity.this, screen));
            }
        });
    }

    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, ExitActivity.class));
    }
}
