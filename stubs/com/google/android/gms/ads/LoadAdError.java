// Stand-in for Google Mobile Ads' LoadAdError (com.google.android.gms.ads): why a load failed.
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }

    /**
     * The error every load ends with here: no ad service exists, so no ad is ever served.
     */
    public static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No ad to show.", AdRequest.ERROR_DOMAIN);
    }
}
