// Stand-in for the Play client state ActionRunnable kind 0 resets when its service connection
// fails: the connection (state, pending call, event reporter) and the listener told of the
// failure.
package app.support;

public class PackState {
    public final Connection holder = new Connection();
    public final UpdateListener listener;

    public PackState(UpdateListener listener) {
        this.listener = listener;
    }

    /**
     * Tells the listener that the connection failed with this status.
     */
    public void fail(ResponseStatus status) {
        if (listener != null) {
            listener.onUpdate(status);
        }
    }

    public static final class Connection {
        /** 0 disconnected */
        public int status;
        public Object pending;
        public final Reporter archive = new Reporter();
    }
}
