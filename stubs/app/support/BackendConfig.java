// Stand-in for the event transport settings BackendCache creates its backends with.
package app.support;

import android.content.Context;

public final class BackendConfig {
    public final Context applicationContext;
    public final TimeSource wallClock;
    public final TimeSource monotonicClock;

    public BackendConfig(Context applicationContext, TimeSource wallClock, TimeSource monotonicClock) {
        this.applicationContext = applicationContext;
        this.wallClock = wallClock;
        this.monotonicClock = monotonicClock;
    }
}
