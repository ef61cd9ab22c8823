// Stand-in for the Google Mobile Ads internal ad manager used when no ads service exists (the
// fallback of an ad loader or an interstitial): nothing loads; zzb gives the listener told of the
// failure (null while none is set).
package com.google.android.gms.ads.internal.client;

public final class zzew {
    public volatile zzeu.LoadListener listener;

    public static zzeu.LoadListener zzb(zzew adManager) {
        return adManager.listener;
    }
}
