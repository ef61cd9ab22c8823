// Stand-in for Google Mobile Ads' BaseAdView (com.google.android.gms.ads): a banner view. No ad
// service exists here: the view stays empty, and every loadAd ends in the listener's
// onAdFailedToLoad, posted to the main thread as a real load would report.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;

public abstract class BaseAdView extends ViewGroup {
    private String adUnitId;
    private AdSize adSize;
    private AdListener adListener;
    private boolean destroyed;
    private boolean paused;

    protected BaseAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    /**
     * Google Mobile Ads throws IllegalStateException from loadAd when the ad size or ad unit ID is
     * unset; this stub checks neither and only posts the no-fill failure.
     */
    public void loadAd(AdRequest request) {
        if (destroyed)
            return;
        Log.i("3c.ads", "No ad service: banner " + adUnitId + " not loaded");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = adListener;
                if (listener != null && !destroyed)
                    listener.onAdFailedToLoad(LoadAdError.noFill());
            }
        });
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    public boolean isPaused() {
        return paused;
    }

    public void destroy() {
        destroyed = true;
        adListener = null;
        removeAllViews();
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = adSize != null ? adSize.getWidthInPixels(getContext()) : 0;
        int height = adSize != null ? adSize.getHeightInPixels(getContext()) : 0;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // nothing to lay out: no ad content is ever added
    }
}
