// Stand-in for a call waiting on a ServiceConnector.
package app.support;

public abstract class PendingCall extends ServiceTask {
    public PendingCall(TaskSource callback) {
        super(callback);
    }
}
