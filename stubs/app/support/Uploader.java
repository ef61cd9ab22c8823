// Stand-in for the event transport uploader: no backend is reachable here, so it sends nothing.
// The runtime of RuntimeHolder gets an empty one; the dependency graph makes one from its parts.
package app.support;

import android.content.Context;

import java.util.concurrent.Executor;

public class Uploader {
    public final Context context;
    public final BackendCache backends;
    public final Network store;
    public final Scheduler scheduler;
    public final Executor executor;
    public final Listener guard;
    public final TimeSource clock;
    public final TimeSource uptimeClock;
    public final MetricsStore metrics;

    public Uploader() {
        this(null, null, null, null, null, null, null, null, null);
    }

    public Uploader(Context context, BackendCache backends, Network store, Scheduler scheduler, Executor executor, Listener guard,
                    TimeSource clock, TimeSource uptimeClock, MetricsStore metrics) {
        this.context = context;
        this.backends = backends;
        this.store = store;
        this.scheduler = scheduler;
        this.executor = executor;
        this.guard = guard;
        this.clock = clock;
        this.uptimeClock = uptimeClock;
        this.metrics = metrics;
    }
}
