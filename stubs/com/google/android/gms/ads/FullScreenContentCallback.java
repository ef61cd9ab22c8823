// Stand-in for Google Mobile Ads' FullScreenContentCallback (com.google.android.gms.ads): events
// of a shown full screen ad. No ad is ever shown here, so nothing calls it.
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
