// Stand-in for the Google Mobile Ads internal flag store: zzc gives it, zzb the value of a flag
// (zzbbr), its default unless one was set.
package com.google.android.gms.ads.internal.client;

import com.google.android.gms.internal.ads.zzbbr;

import java.util.concurrent.ConcurrentHashMap;

public final class zzba {
    private static final zzba instance = new zzba();

    public final ConcurrentHashMap<zzbbr, Object> values = new ConcurrentHashMap<>();

    public static zzba zzc() {
        return instance;
    }

    public Object zzb(zzbbr flag) {
        Object value = values.get(flag);
        return value != null ? value : flag.defaultValue;
    }
}
