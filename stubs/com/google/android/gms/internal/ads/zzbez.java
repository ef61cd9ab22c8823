// Stand-in for the Google Mobile Ads internal binder stub of the native ad view delegate: zzbE
// gives the delegate behind a binder, or null when the binder is not one.
package com.google.android.gms.internal.ads;

import android.os.IBinder;
import android.os.IInterface;

public final class zzbez {
    public static final String DESCRIPTOR = "com.google.android.gms.ads.internal.formats.client.INativeAdViewDelegate";

    public static IInterface zzbE(IBinder binder) {
        return binder != null ? binder.queryLocalInterface(DESCRIPTOR) : null;
    }
}
