/*
 * Pairs the context of an ads recheck with the host whose ads it updates.
 */
package app.support;

import android.content.Context;

/**
 * The context and the ads host an ads recheck (AdsRemovalCallback) works on.
 */
public final class AdsContext {
    public final Context context;
    public final Object host;

    public AdsContext(Context context, Object host) {
        this.context = context;
        this.host = host;
    }
}
