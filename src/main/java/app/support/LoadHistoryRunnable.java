/*
 * Keeps a target fragment and an action code, and starts history loading on that fragment when it
 * runs, for example when posted to a handler.
 */
package app.support;

public final class LoadHistoryRunnable implements Runnable {
  public final int action;
  public final HistoryTabFragment target;

  public LoadHistoryRunnable(HistoryTabFragment target, int action) {
    this.action = action;
    this.target = target;
  }

  @Override
  public final void run() {
    // Whatever the action, every run starts history loading on the target, which must be a
    // CapacityFragment.
    ((CapacityFragment)this.target).startLoadingHistory();
  }
}
