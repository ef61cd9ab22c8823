// Stand-in for Google Mobile Ads' AdRequest (com.google.android.gms.ads), written from the callers:
// it only carries the network extras the caller adds.
package com.google.android.gms.ads;

import android.os.Bundle;

import java.util.HashMap;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;
    public static final String ERROR_DOMAIN = "com.google.android.gms.ads";

    private final HashMap<Class, Bundle> networkExtras;

    protected AdRequest(Builder builder) {
        this.networkExtras = new HashMap<>(builder.networkExtras);
    }

    public Bundle getNetworkExtrasBundle(Class adapter) {
        return networkExtras.get(adapter);
    }

    public static class Builder {
        private final HashMap<Class, Bundle> networkExtras = new HashMap<>();

        public Builder addNetworkExtrasBundle(Class adapter, Bundle extras) {
            networkExtras.put(adapter, extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
