// Stand-in for the Google Mobile Ads internal base of a client API call: the three ways to make
// its object, in the ads service (createRemote), locally (createLocal), or as the object of an
// app without ads service (createFallback).
package app.support;

import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzce;

public abstract class AdRequestTask {
    public abstract Object createFallback();

    public abstract Object createRemote(zzce client) throws RemoteException;

    public abstract Object createLocal();
}
