// Stand-in for Google Mobile Ads' AdListener (not the real library).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }
}
