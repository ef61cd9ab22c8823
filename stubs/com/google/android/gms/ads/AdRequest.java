// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads), written from the callers:
// no ad is ever loaded here, so the network extras the caller adds are not kept.
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;
    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    protected AdRequest(Builder builder) {
    }

    public static class Builder {
        /**
         * Drops the extras; the SDK's builder keeps them for the adapter.
         */
        public Builder addNetworkExtrasBundle(Class adapter, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
