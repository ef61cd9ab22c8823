// Stand-in for a call waiting on a ServiceConnectionManager.
package app.support;

public abstract class QueuedCall extends ServiceTask {
    public QueuedCall(TaskSource callback) {
        super(callback);
    }
}
