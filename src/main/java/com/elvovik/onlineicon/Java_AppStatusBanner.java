/*
 * Keeps one shared instance, created on the first getInstance call. isOnline reads the current
 * connectivity on each call, so nothing is cached.
 */
package com.elvovik.onlineicon;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device is online, for the promoted-apps strip.
 */
public class Java_AppStatusBanner {
    private static Java_AppStatusBanner instance;

    public static synchronized Java_AppStatusBanner getInstance(Context context) {
        if (instance == null) {
            instance = new Java_AppStatusBanner();
        }
        return instance;
    }

    public boolean isOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives false, as does a network that exists but is not yet connected.
        return info != null && info.isConnected();
    }
}
