// Stand-in for the Google Mobile Ads internal binder stub of zzbfd: zzb gives the creator behind
// a binder, or null when the binder is not one.
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;

public final class zzbfc {
    public static zzbfd zzb(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(zzbfd.DESCRIPTOR);
        return local instanceof zzbfd ? (zzbfd) local : null;
    }
}
