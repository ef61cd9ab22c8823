// Stand-in for the Google Mobile Ads internal ad inspector callback (its binder stub): told when
// the ad inspector closes, with the error that closed it or null.
package com.google.android.gms.ads.internal.client;

public abstract class zzcz {
    public abstract void zze(zze error);
}
