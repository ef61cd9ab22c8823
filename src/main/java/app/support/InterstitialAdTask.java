/*
 * Supplies three ways for AdRequestTask to get an interstitial ad object: a call through a remote
 * creator, a call on the local client, and a fallback. Every path uses the context, ad size, ad
 * unit id and options captured at construction.
 */
package app.support;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzaw;
import com.google.android.gms.ads.internal.client.zzce;
import com.google.android.gms.ads.internal.client.zzew;
import com.google.android.gms.ads.internal.client.zzq;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.ads.zzbof;

public final class InterstitialAdTask extends AdRequestTask {
    public final zzaw adClient;
    public final Context context;
    public final zzq adSize;
    public final String adUnitId;
    public final zzbof adOptions;

    public InterstitialAdTask(zzaw adClient, Context context, zzq adSize, String adUnitId,
            zzbof adOptions) {
        this.adClient = adClient;
        this.context = context;
        this.adSize = adSize;
        this.adUnitId = adUnitId;
        this.adOptions = adOptions;
    }

    @Override
    public final Object createFallback() {
        // Before returning the placeholder object, it calls a static hook with the context and the
        // label "interstitial".
        zzaw.zzt(this.context, "interstitial");
        return new zzew();
    }

    @Override
    public final Object createRemote(zzce creator) throws RemoteException {
        // The context is wrapped in an ObjectWrapper so it can pass through the creator interface;
        // a RemoteException from the creator goes up to the caller.
        return creator.zze(ObjectWrapper.wrap(this.context), this.adSize, this.adUnitId,
                this.adOptions, 233012000);
    }

    @Override
    public final Object createLocal() {
        return zzaw.zzb(this.adClient).zza(this.context, this.adSize, this.adUnitId, this.adOptions, 2);
    }
}
