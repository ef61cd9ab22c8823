// Stand-in for a Google Mobile Ads internal ad made without the ads service: it never loads; zzb
// gives the listener told of the failure (null while none is set).
package com.google.android.gms.ads.internal.client;

import android.os.RemoteException;

public class zzeu {
    public volatile LoadListener listener;

    public static LoadListener zzb(zzeu ad) {
        return ad.listener;
    }

    /**
     * Takes the error code of a failed load (zze).
     */
    public interface LoadListener {
        void zze(int errorCode) throws RemoteException;
    }
}
