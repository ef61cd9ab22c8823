// Stand-in for a Play Core asset pack download session: the pack version it fetches and its state.
package app.support;

public class SessionRecord {
    public final int appId;
    public final SessionState state;

    public SessionRecord(int appId, SessionState state) {
        this.appId = appId;
        this.state = state;
    }
}
