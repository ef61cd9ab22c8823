// Stand-in for the Google Mobile Ads internal creator of native ad view delegates in the ads
// module: zze makes one for a context and the two views, as a binder.
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

public interface zzbfd extends IInterface {
    String DESCRIPTOR = "com.google.android.gms.ads.internal.formats.client.INativeAdViewDelegateCreator";

    IBinder zze(IObjectWrapper context, IObjectWrapper primaryView, IObjectWrapper secondaryView, int clientVersion) throws RemoteException;
}
