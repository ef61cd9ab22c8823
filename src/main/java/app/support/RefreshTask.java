/*
 * A HueTask whose background step always requests the owner's history. In mode 0 it first requests
 * the state; any other mode value behaves like mode 1.
 */
package app.support;

/**
 * Asks the watch of a history tab for fresh data off the UI thread. Mode 0 asks for the state and
 * the history, mode 1 only for the history rows after the newest stored one.
 */
public final class RefreshTask extends HueTask {
    public final WatchHistoryFragment owner;
    public final int mode;

    public RefreshTask(WatchHistoryFragment owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }

    @Override
    public final void doInBackground(Object[] params) {
        if (mode == 0)
            WatchHistoryFragment.requestState(owner);
        WatchHistoryFragment.requestHistory(owner);
    }
}
