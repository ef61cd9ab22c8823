/*
 * Receives the outcome of one interstitial load. A loaded ad is stored and given a callback that
 * destroys it once dismissed. It is then shown only if the activity is still alive.
 */
package app.support;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.util.Date;

import lib3c.ads.AdsEnabler;

/**
 * Result of an interstitial load started at a given time: a loaded ad is kept in
 * AdsEnabler.interstitialAd and shown at once; a failure shows nothing.
 */
public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    public final Activity activity;
    public final Date requested;

    public InterstitialLoadCallback(Activity activity, Date requested) {
        this.activity = activity;
        this.requested = requested;
    }

    @Override
    public final void onAdLoaded(InterstitialAd ad) {
        // The ad is stored even when the activity has gone, so AdsEnabler still holds it.
        AdsEnabler.interstitialAd = ad;
        ad.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
                AdsEnabler.destroyInterstitial();
            }
        });
        // Showing on a finishing or destroyed activity is skipped, and the time is then not saved
        // either.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            ad.show(activity);
            // The time saved is when the load was requested, not when the ad appeared.
            AdsEnabler.saveLastInterstitialTime(activity, requested.getTime());
        }
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError error) {
        Log.w("3c.ads", "Failed to load interstitial: " + error.getMessage());
    }
}
