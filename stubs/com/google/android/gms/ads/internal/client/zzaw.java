// Stand-in for the Google Mobile Ads internal client API broker: it makes ad managers and native
// ad view delegates, in the ads service or locally. No ads SDK runs here: the local makers give
// the objects of an app without ads service (zzew, zzez), which never show anything.
package com.google.android.gms.ads.internal.client;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import com.google.android.gms.internal.ads.zzbtf;

public final class zzaw {
    public final AdManagerMaker adManagerMaker = new AdManagerMaker();
    public final NativeViewMaker nativeViewMaker = new NativeViewMaker();
    public volatile zzbtf reporter;

    /**
     * Notes that an ad of that type falls back to the object of an app without ads service.
     */
    public static void zzt(Context context, String adType) {
        Log.i("Ads", "Using the fallback for " + adType + " of " + context.getPackageName());
    }

    public static AdManagerMaker zzb(zzaw broker) {
        return broker.adManagerMaker;
    }

    public static NativeViewMaker zzj(zzaw broker) {
        return broker.nativeViewMaker;
    }

    public static void zzs(zzaw broker, zzbtf reporter) {
        broker.reporter = reporter;
    }

    public static zzbtf zzp(zzaw broker) {
        return broker.reporter;
    }

    public static final class AdManagerMaker {
        public Object zza(Context context, zzq adSize, String adUnitId, Object adOptions, int adType) {
            zzt(context, "ad type " + adType);
            return new zzew();
        }
    }

    public static final class NativeViewMaker {
        public Object zza(Context context, FrameLayout primaryView, FrameLayout secondaryView) {
            zzt(context, "native_ad_view_delegate");
            return new zzez();
        }
    }
}
