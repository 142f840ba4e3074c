/*
 * Shows the page named by the privacy_link string resource in a WebView with JavaScript enabled.
 * The screen stays on while it is open. Pressing back starts PSI_MainActivity and then finishes
 * this activity.
 */
package com.elvovik.mypictamil;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

@SuppressLint("SetJavaScriptEnabled")
public class PSI_WebActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.psi_activity_web);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        webView = findViewById(R.id.webView1);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getResources().getString(R.string.privacy_link));

    }

    /**
     * Opens the main screen after the default back handling, so leaving this page always lands on
     * PSI_MainActivity.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        startActivity(new Intent(this, PSI_MainActivity.class));
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

}
