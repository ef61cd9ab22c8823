// Stand-in for the Play Core task completion source a service call reports to: it completes a
// real gms Task.
package app.support;

import com.google.android.gms.tasks.TaskCompletionSource;

public class TaskSource {
    public final TaskCompletionSource source = new TaskCompletionSource();

    /**
     * Fails the task; ignored when the task has already completed.
     */
    public void setError(Exception e) {
        source.trySetException(e);
    }

    /**
     * Fails the task; throws when the task has already completed.
     */
    public void fail(Exception e) {
        source.setException(e);
    }
}
