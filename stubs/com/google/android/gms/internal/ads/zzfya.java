// Stand-in for the Google Mobile Ads internal callback of a future: zza on failure, zzb with the
// result.
package com.google.android.gms.internal.ads;

public interface zzfya {
    void zza(Throwable error);

    void zzb(Object result);
}
