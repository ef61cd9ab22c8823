// Stand-in for the Google Mobile Ads internal exception of a remote class that can't be loaded.
package com.google.android.gms.internal.ads;

public final class zzcad extends Exception {
    public zzcad(String message, Throwable cause) {
        super(message, cause);
    }
}
