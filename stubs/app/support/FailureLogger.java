// Stand-in for the Play Core failure listener that only logs: kind 0 is the pack sync.
package app.support;

public final class FailureLogger {
    public final int kind;

    public FailureLogger(int kind) {
        this.kind = kind;
    }

    public void onFailure(Exception e) {
        AppComponent.logger.logError("Could not sync active asset packs. %s", e);
    }
}
