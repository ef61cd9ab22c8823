/*
 * Background task that always asks its fragment for the current state. Only when pendingValue
 * differs from the fragment's lastPercent does it also request the history and store the new
 * value, so repeats of the same value skip the history request.
 */
package app.support;

public final class StateUpdateTask extends HueTask {
    public final WatchHistoryFragment owner;

    public final int pendingValue;

    public StateUpdateTask(WatchHistoryFragment owner, int pendingValue) {
        this.owner = owner;
        this.pendingValue = pendingValue;
    }

    @Override
    public final void doInBackground(Object[] params) {
        WatchHistoryFragment.requestState(owner);
        if (owner.lastPercent != pendingValue) {
            WatchHistoryFragment.requestHistory(owner);
            owner.lastPercent = pendingValue;
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        // Nothing to do once the state is updated
    }
}
