package com.elvovik.mypictamil;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher without a layout: notes whether the app store installed the app (ads run only then)
 * and opens the hub.
 */
public class PSI_Splash extends AppCompatActivity {
    public static boolean isFromPlayStore = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String installer = getPackageManager().getInstallerPackageName(getPackageName());
        isFromPlayStore = "com.android.vending".equals(installer);
        startActivity(new Intent(this, PSI_MainActivity.class));
        finish();
    }
}
