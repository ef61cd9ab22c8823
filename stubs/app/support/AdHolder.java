// Stand-in for the Google Mobile Ads internal holder of an ad being loaded: the ad.
package app.support;

import com.google.android.gms.ads.internal.client.zzeu;

public final class AdHolder {
    public final zzeu ad;

    public AdHolder(zzeu ad) {
        this.ad = ad;
    }
}
