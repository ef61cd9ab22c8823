// Stand-in for Google Mobile Ads' InterstitialAd (com.google.android.gms.ads.interstitial). No ad
// service exists here: load always ends in the callback's onAdFailedToLoad, posted to the main
// thread, so no InterstitialAd is ever created.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

public abstract class InterstitialAd {
    /**
     * Unlike the library, this stub checks no argument: a null callback throws only when the
     * posted failure runs.
     */
    public static void load(Context context, String adUnitId, AdRequest request, final InterstitialAdLoadCallback callback) {
        Log.i("3c.ads", "No ad service: interstitial " + adUnitId + " not loaded");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onAdFailedToLoad(LoadAdError.noFill());
            }
        });
    }

    public abstract void show(Activity activity);

    public abstract void setFullScreenContentCallback(FullScreenContentCallback callback);
}
