// Stand-in for the state of a date picker of a copied library (origin unknown): the dates it
// holds, guarded by lock.
package app.support;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public final class HistoryState {
    public final List<Calendar> dates = new ArrayList<>();
    public final Object lock = new Object();
}
