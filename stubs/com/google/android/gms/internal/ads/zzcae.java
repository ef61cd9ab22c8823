// Stand-in for the Google Mobile Ads internal loader of remote creators: zzb loads the class of
// that name (from the ads module; here from the app) and gives the creator behind the binder it
// makes. No ads module exists here, so an absent class fails with zzcad.
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.os.IBinder;

public final class zzcae {
    public static Object zzb(Context context, String className, Creator creator) throws zzcad {
        try {
            Object binder = context.getClassLoader().loadClass(className).getDeclaredConstructor().newInstance();
            return creator.zza((IBinder) binder);
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new zzcad("Could not load remote class " + className, e);
        }
    }

    /**
     * Turns the binder of a loaded class into its creator.
     */
    public interface Creator {
        Object zza(IBinder binder);
    }
}
