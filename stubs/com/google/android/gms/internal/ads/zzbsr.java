// Stand-in for the Google Mobile Ads internal callback of a signal request: zzf takes the signal
// URIs, zze the error message.
package com.google.android.gms.internal.ads;

import android.os.RemoteException;

import java.util.List;

public interface zzbsr {
    void zze(String errorMessage) throws RemoteException;

    void zzf(List uris) throws RemoteException;
}
