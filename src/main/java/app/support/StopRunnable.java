package app.support;

public final class StopRunnable implements Runnable {
  public final int action;
  public final HistoryTabFragment target;

  public StopRunnable(HistoryTabFragment target, int action) {
    this.action = action;
    this.target = target;
  }

  @Override
  public final void run() {
    // The action value is read, but every run starts history loading on the target, which must be
    // a CapacityFragment.
    int i = this.action;
    ((CapacityFragment)this.target).startLoadingHistory();
  }
}
