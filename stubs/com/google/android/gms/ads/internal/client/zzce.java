// Stand-in for the Google Mobile Ads internal client API of the ads service (its remote creator):
// builds an ad manager (zzf; zze with ad options) or a native ad view delegate (zzi) in the
// service process.
package com.google.android.gms.ads.internal.client;

import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.internal.ads.zzbof;

public interface zzce extends IInterface {
    IInterface zzf(IObjectWrapper context, zzq adSize, String adUnitId, int clientVersion) throws RemoteException;

    IInterface zze(IObjectWrapper context, zzq adSize, String adUnitId, zzbof adOptions, int clientVersion) throws RemoteException;

    IInterface zzi(IObjectWrapper primaryView, IObjectWrapper secondaryView) throws RemoteException;
}
