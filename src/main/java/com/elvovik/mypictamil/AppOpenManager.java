/*
 * Shows app-open ads through the activity lifecycle. The constructor registers this object with
 * the application, so every activity start in the app reaches onActivityStarted. The only state is
 * the appOpenAd field. A start while it holds an ad shows that ad over the starting activity and
 * clears the field. A start while it is empty begins a load, and the load's callback fills the
 * field, so the first start after a load completes shows that ad.
 */
package com.elvovik.mypictamil;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * App-open ads: only for an app-store install, an ad is asked for as an activity starts and a
 * loaded one is shown at the next start.
 */
public class AppOpenManager implements Application.ActivityLifecycleCallbacks {
    private final PSI_App app;
    /**
     * Null until a load completes, and null again right after the ad is shown.
     */
    private AppOpenAd appOpenAd;

    public AppOpenManager(PSI_App app) {
        this.app = app;
        app.registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (!PSI_Splash.isFromPlayStore) {
            return;
        }
        if (appOpenAd != null) {
            appOpenAd.show(activity);
            appOpenAd = null;
            return;
        }
        AppOpenAd.load(app, app.getString(R.string.status_app_open), ConsentSDK.getAdRequest(activity),
                AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAppOpenAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                    }
                });
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
