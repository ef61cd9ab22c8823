// Stand-in for Google Mobile Ads' AdListener (com.google.android.gms.ads): events of a banner.
// Here a load only ever fails.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdLoaded() {
    }
}
