// Stand-in for the Google Mobile Ads internal singleton behind MobileAds: it holds the listener of
// the ad inspector (zzb).
package com.google.android.gms.ads.internal.client;

import com.google.android.gms.ads.OnAdInspectorClosedListener;

public final class zzej {
    private static final zzej instance = new zzej();

    public volatile OnAdInspectorClosedListener inspectorClosedListener;

    public static zzej zzf() {
        return instance;
    }

    public static OnAdInspectorClosedListener zzb(zzej mobileAds) {
        return mobileAds.inspectorClosedListener;
    }
}
