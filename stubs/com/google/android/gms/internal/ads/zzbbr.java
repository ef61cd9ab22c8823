// Stand-in for the Google Mobile Ads internal flags: each flag has a key and a default value,
// read through zzba; zza makes sure the flags of the context are loaded (here none is stored, so
// each keeps its default).
package com.google.android.gms.internal.ads;

import android.content.Context;

import com.google.android.gms.ads.internal.client.zzba;

public final class zzbbr {
    /** load the native ad view delegate creator by its class name */
    public static final zzbbr zzjH = new zzbbr("native_ad_view_delegate_by_class_name", Boolean.FALSE);
    /** ping signal URIs that need no rewriting */
    public static final zzbbr zzhp = new zzbbr("ping_unrewritten_signal_uris", Boolean.FALSE);

    public final String key;
    public final Object defaultValue;

    private zzbbr(String key, Object defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public static void zza(Context context) {
        zzba.zzc();
    }
}
