/*
 * Provides three ways to get a native ad view delegate built around two FrameLayouts, as
 * AdRequestTask overrides: a remote call through a client, a local path and a fallback object. The
 * local path reads a flag through zzba. When the flag is set it loads a creator by class name and
 * wraps the created delegate; otherwise it asks the broker's zzj creator.
 */
package app.support;

import android.content.Context;
import android.os.RemoteException;
import android.widget.FrameLayout;

import com.google.android.gms.ads.internal.client.zzaw;
import com.google.android.gms.ads.internal.client.zzba;
import com.google.android.gms.ads.internal.client.zzce;
import com.google.android.gms.ads.internal.client.zzez;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.ads.zzbbr;
import com.google.android.gms.internal.ads.zzbez;
import com.google.android.gms.internal.ads.zzbfc;
import com.google.android.gms.internal.ads.zzbfd;
import com.google.android.gms.internal.ads.zzbtf;
import com.google.android.gms.internal.ads.zzcad;
import com.google.android.gms.internal.ads.zzcae;

public final class NativeAdViewCreator extends AdRequestTask {
    public final Context context;
    public final zzaw broker;

    public final FrameLayout primaryView;
    public final FrameLayout secondaryView;

    public NativeAdViewCreator(zzaw broker, FrameLayout primaryView, FrameLayout secondaryView, Context context) {
        this.broker = broker;
        this.primaryView = primaryView;
        this.secondaryView = secondaryView;
        this.context = context;
    }

    @Override
    public final Object createFallback() {
        zzaw.zzt(context, "native_ad_view_delegate");
        // The fallback is built without the views or the context.
        return new zzez();
    }

    @Override
    public final Object createRemote(zzce client) throws RemoteException {
        // Both views are wrapped as ObjectWrapper for the remote call, with the primary view
        // passed first.
        ObjectWrapper primaryWrapper = (ObjectWrapper) ObjectWrapper.wrap(primaryView);
        ObjectWrapper secondaryWrapper = (ObjectWrapper) ObjectWrapper.wrap(secondaryView);
        return client.zzi(primaryWrapper, secondaryWrapper);
    }

    @Override
    public final Object createLocal() {
        // zzbbr.zza is called with the context before the flag is read.
        zzbbr.zza(context);
        if (((Boolean) zzba.zzc().zzb(zzbbr.zzjH)).booleanValue()) {
            try {
                ObjectWrapper objectWrapper = (ObjectWrapper) ObjectWrapper.wrap(context);
                return zzbez.zzbE(((zzbfd) zzcae.zzb(context, "com.google.android.gms.ads.ChimeraNativeAdViewDelegateCreatorImpl", zzbfc::zzb))
                        .zze(objectWrapper, ObjectWrapper.wrap(primaryView), ObjectWrapper.wrap(secondaryView), 233012000));
            } catch (RemoteException | zzcad | NullPointerException e) {
                // A RemoteException, a zzcad failure or a NullPointerException is reported through
                // the broker, and null is returned without trying the zzj path.
                zzaw.zzs(broker, zzbtf.zza(context));
                zzaw.zzp(broker).zzf(e, "ClientApiBroker.createNativeAdViewDelegate");
                return null;
            }
        } else {
            // With the flag off, the broker's zzj creator builds the delegate directly from the
            // context and both views.
            return zzaw.zzj(broker).zza(context, primaryView, secondaryView);
        }
    }
}
