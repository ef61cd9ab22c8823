// Stand-in for the Google Mobile Ads internal error reporter of a context: zzf reports an
// exception and where it happened (here to the log).
package com.google.android.gms.internal.ads;

import android.content.Context;
import android.util.Log;

public final class zzbtf {
    public final String packageName;

    private zzbtf(String packageName) {
        this.packageName = packageName;
    }

    public static zzbtf zza(Context context) {
        return new zzbtf(context.getPackageName());
    }

    public void zzf(Throwable error, String where) {
        Log.w("Ads", where + " failed in " + packageName, error);
    }
}
