// Stand-in for the Play Core service call: one call run on a service connection; a failure while
// running goes to its callback.
package app.support;

public abstract class ServiceTask implements Runnable {
    public final TaskSource callback;

    public ServiceTask() {
        this(null);
    }

    public ServiceTask(TaskSource callback) {
        this.callback = callback;
    }

    /**
     * The call itself; unless overridden, the same as runTask().
     */
    public void execute() {
        runTask();
    }

    public void runTask() {
    }

    @Override
    public final void run() {
        try {
            execute();
        } catch (RuntimeException e) {
            if (callback != null) {
                callback.setError(e);
            }
        }
    }
}
