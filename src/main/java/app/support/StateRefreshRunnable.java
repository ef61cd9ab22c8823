/*
 * Checks the fragment's active flag when it runs rather than when it is posted. An active fragment
 * gets a new StateUpdateTask with the stored percent; an inactive one gets no new request, so the
 * polling stops.
 */
package app.support;

/**
 * Posted after each state reply: polls the watch state again while the tab still listens.
 */
public final class StateRefreshRunnable implements Runnable {
    public final WatchHistoryFragment fragment;
    public final int percent;
    public final int kind;

    public StateRefreshRunnable(WatchHistoryFragment fragment, int percent, int kind) {
        this.fragment = fragment;
        this.percent = percent;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (fragment.active)
            new StateUpdateTask(fragment, percent).execute();
    }
}
