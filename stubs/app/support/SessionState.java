// Stand-in for the state of a Play Core asset pack session: the pack name, its update time and
// the status (4 completed, 5 failed, 6 canceled are final).
package app.support;

public class SessionState {
    public final String name;
    public final long timestamp;
    public int status;

    public SessionState(String name, long timestamp, int status) {
        this.name = name;
        this.timestamp = timestamp;
        this.status = status;
    }
}
