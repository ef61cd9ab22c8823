// Stand-in for the event transport work scheduler kept in process: it records the upload attempt
// due for each context. No backend is reachable here, so no upload runs.
package app.support;

import java.util.HashMap;

public class Scheduler implements SchedulerBackend {
    public final HashMap<JobFactory, Integer> attempts = new HashMap<>();

    public void schedule(JobFactory context, int attempt) {
        schedule(context, attempt, false);
    }

    /**
     * Keeps a context's pending attempt unless forced.
     */
    @Override
    public synchronized void schedule(JobFactory context, int attempt, boolean force) {
        if (force || !attempts.containsKey(context)) {
            attempts.put(context, attempt);
        }
    }
}
