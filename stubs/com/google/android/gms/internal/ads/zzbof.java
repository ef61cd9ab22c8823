// Stand-in for the Google Mobile Ads internal options of an interstitial request (its mediation
// adapter creator).
package com.google.android.gms.internal.ads;

public final class zzbof {
}
