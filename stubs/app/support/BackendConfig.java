// Stand-in for the event transport settings BackendCache creates its backends with.
package app.support;

import android.content.Context;

public final class BackendConfig {
    public final Context applicationContext;
    public final Broadcasts wallClock;
    public final Broadcasts monotonicClock;

    public BackendConfig(Context applicationContext, Broadcasts wallClock, Broadcasts monotonicClock) {
        this.applicationContext = applicationContext;
        this.wallClock = wallClock;
        this.monotonicClock = monotonicClock;
    }
}
