// Stand-in for Google Mobile Ads' AdMob mediation adapter (com.google.ads.mediation.admob): only
// its class names the network extras of an AdRequest.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
