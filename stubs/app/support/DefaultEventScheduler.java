// Stand-in for the event transport scheduler that hands events to the store on the executor.
package app.support;

import java.util.concurrent.Executor;

public final class DefaultEventScheduler {
    public final Executor executor;
    public final BackendCache backends;
    public final Scheduler scheduler;
    public final Network store;
    public final Listener guard;

    public DefaultEventScheduler(Executor executor, BackendCache backends, Scheduler scheduler, Network store, Listener guard) {
        this.executor = executor;
        this.backends = backends;
        this.scheduler = scheduler;
        this.store = store;
        this.guard = guard;
    }
}
