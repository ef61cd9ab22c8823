// Stand-in for the event transport context a backend is created with.
package app.support;

import android.content.Context;

/**
 * Holds the context, both clocks and the backend name, all fixed at construction.
 */
public final class BackendContext {
    public final Context applicationContext;
    public final TimeSource wallClock;
    public final TimeSource monotonicClock;
    public final String backendName;

    public BackendContext(Context applicationContext, TimeSource wallClock, TimeSource monotonicClock, String backendName) {
        this.applicationContext = applicationContext;
        this.wallClock = wallClock;
        this.monotonicClock = monotonicClock;
        this.backendName = backendName;
    }
}
