// Stand-in for a call waiting on a ServiceConnector.
package app.support;

public abstract class PendingCall extends ServiceTask {
    public PendingCall(TaskCallback2 callback) {
        super(callback);
    }
}
