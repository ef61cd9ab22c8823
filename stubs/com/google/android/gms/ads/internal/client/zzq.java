// Stand-in for the Google Mobile Ads internal ad size sent with an ad request (its parcel).
package com.google.android.gms.ads.internal.client;

public final class zzq {
}
