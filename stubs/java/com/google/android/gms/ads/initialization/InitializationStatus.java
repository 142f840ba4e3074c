// Stand-in for Google Mobile Ads' InitializationStatus (not the real library): carries nothing.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
