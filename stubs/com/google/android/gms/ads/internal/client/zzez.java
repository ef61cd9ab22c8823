// Stand-in for the Google Mobile Ads internal native ad view delegate used when no ads service
// exists: it shows nothing.
package com.google.android.gms.ads.internal.client;

public final class zzez {
}
