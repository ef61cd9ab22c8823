/*
 * source is only stored; run always just calls refresh.
 */
package app.support;

/**
 * Refreshes a tab on the UI thread. source tells how the host found it: 0 from its tab list, 1
 * from the fragment manager.
 */
public final class FragmentRefresher implements Runnable {
    public final RefreshableFragment fragment;
    public final int source;

    public FragmentRefresher(RefreshableFragment fragment, int source) {
        this.fragment = fragment;
        this.source = source;
    }

    @Override
    public final void run() {
        fragment.refresh();
    }
}
