// Stand-in for the Google Mobile Ads internal error parcel: code (zza), message (zzb) and domain
// (zzc).
package com.google.android.gms.ads.internal.client;

public final class zze {
    public final int zza;
    public final String zzb;
    public final String zzc;

    public zze(int code, String message, String domain) {
        this.zza = code;
        this.zzb = message;
        this.zzc = domain;
    }
}
