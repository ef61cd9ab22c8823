// Stand-in for the event transport work scheduler: schedules the upload of a context's events.
package app.support;

public interface SchedulerBackend {
    void schedule(JobFactory context, int attempt, boolean force);
}
