// Stand-in for the event transport work initializer: on the executor, every context with stored
// events gets its upload scheduled.
package app.support;

import java.util.concurrent.Executor;

public final class Receiver {
    public final Executor executor;
    public final EventStore store;
    public final Scheduler scheduler;

    public Receiver(Executor executor, EventStore store, Scheduler scheduler) {
        this.executor = executor;
        this.store = store;
        this.scheduler = scheduler;
    }

    /**
     * Runs on the calling thread; Play's WorkInitializer posts it to its executor.
     */
    public void ensureContextsScheduled() {
        for (JobFactory context : store.loadContexts()) {
            scheduler.schedule(context, 1);
        }
    }
}
