/*
 * Starts the Mobile Ads SDK once when the application process is created, with a completion
 * callback that does nothing. It then creates the AppOpenManager and stores the application
 * context and this instance in static fields.
 */
package com.elvovik.mypictamil;

import android.app.Application;
import android.content.Context;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.Virtualizer;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class PSI_App extends Application {
    public static int max = Integer.MAX_VALUE;
    private static PSI_App app;
    private static Context mContext;
    private static volatile BassBoost bassBoostInstance;
    private static volatile Equalizer equalizerInstance;
    private static volatile LoudnessEnhancer loudnessEnhancerInstance;
    private static AppOpenManager appOpenManager;
    private static volatile Virtualizer virtualizerInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
        appOpenManager = new AppOpenManager(this);
        // mContext holds the application context rather than an activity, so keeping it in a
        // static field keeps no activity alive.
        mContext = getApplicationContext();
        app = this;
    }

}
