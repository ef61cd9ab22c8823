/*
 * Ad request task that holds a loader, context, ad size and ad unit id. It overrides three ways of
 * building its result: through a remote zzce service, locally through the loader, or as a fresh
 * fallback object.
 */
package app.support;

import android.content.Context;
import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.zzaw;
import com.google.android.gms.ads.internal.client.zzce;
import com.google.android.gms.ads.internal.client.zzew;
import com.google.android.gms.ads.internal.client.zzq;
import com.google.android.gms.dynamic.ObjectWrapper;

public final class AdLoaderTask extends AdRequestTask {

    public final zzaw loader;
    public final Context context;
    public final zzq adSize;
    public final String adUnitId;

    public AdLoaderTask(zzaw loader, Context context, zzq adSize, String adUnitId) {
        this.loader = loader;
        this.context = context;
        this.adSize = adSize;
        this.adUnitId = adUnitId;
    }

    @Override
    public final Object createFallback() {
        // The fallback first calls zzaw.zzt with the context and "search", then returns a new
        // zzew.
        zzaw.zzt(context, "search");

        return new zzew();
    }

    @Override
    public final Object createRemote(zzce service) throws RemoteException {
        // The context is wrapped with ObjectWrapper before being passed to the service, and the
        // last argument is a fixed constant.
        return service.zzf(ObjectWrapper.wrap(context), adSize, adUnitId, 233012000);
    }

    @Override
    public final Object createLocal() {
        return zzaw.zzb(loader).zza(context, adSize, adUnitId, null, 3);
    }
}
