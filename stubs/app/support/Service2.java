// Stand-in for the event transport uploader made from its parts.
package app.support;

import android.content.Context;

import java.util.concurrent.Executor;

public final class Service2 {
    public final Context context;
    public final BackendCache backends;
    public final Network store;
    public final Scheduler scheduler;
    public final Executor executor;
    public final Listener guard;
    public final TimeSource clock;
    public final TimeSource uptimeClock;
    public final Licenses metrics;

    public Service2(Context context, BackendCache backends, Network store, Scheduler scheduler, Executor executor, Listener guard,
                    TimeSource clock, TimeSource uptimeClock, Licenses metrics) {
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
