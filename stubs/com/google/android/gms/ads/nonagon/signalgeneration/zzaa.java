// Stand-in for the Google Mobile Ads internal signal generator: it decides which signal URIs are
// pinged (zzM for one kind of signals, zzL for the other; zzO and zzN for the URIs that need the
// signal parameter), adds that parameter (zzd, named by zzx) and pings (zzs). No ads service
// runs here: nothing is enabled until set, and a ping is only logged.
package com.google.android.gms.ads.nonagon.signalgeneration;

import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class zzaa {
    public boolean impressionPings;
    public boolean clickPings;
    public final List<String> impressionHosts = new ArrayList<>();
    public final List<String> clickHosts = new ArrayList<>();
    public String signalParameter = "signal";
    public final List lastUris = new ArrayList();
    public final Pinger pinger = new Pinger();

    public static boolean zzM(zzaa generator) {
        return generator.impressionPings;
    }

    public static boolean zzL(zzaa generator) {
        return generator.clickPings;
    }

    public boolean zzO(Uri uri) {
        return impressionHosts.contains(uri.getHost());
    }

    public boolean zzN(Uri uri) {
        return clickHosts.contains(uri.getHost());
    }

    public static String zzx(zzaa generator) {
        return generator.signalParameter;
    }

    public static Uri zzd(zzaa generator, Uri uri, String name, String value) {
        return uri.buildUpon().appendQueryParameter(name, value).build();
    }

    public static Pinger zzs(zzaa generator) {
        return generator.pinger;
    }

    public static void zzF(zzaa generator, List uris) {
        synchronized (generator.lastUris) {
            generator.lastUris.clear();
            generator.lastUris.addAll(uris);
        }
    }

    public static final class Pinger {
        public void zzc(String url, Object headers) {
            Log.i("Ads", "No ads service, not pinged: " + url);
        }
    }
}
