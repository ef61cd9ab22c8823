// Stand-in for the presenter of a date picker of a copied library (origin unknown): its state and
// the adding of a date to it.
package app.support;

import java.util.Calendar;

public final class HistoryPresenter {
    public final HistoryState state = new HistoryState();

    public void addDate(Calendar date) {
        synchronized (state.lock) {
            state.dates.add(date);
        }
    }
}
