/*
 * Stream predicate that checks whether a held calendar equals a stored calendar. The kind decides
 * what type the tested object is cast to.
 */
package app.support;

import java.util.Calendar;
import java.util.GregorianCalendar;

public final class CalendarPredicate implements StreamPredicate
{
    public final int kind;
    public final Calendar calendar;

    public CalendarPredicate(GregorianCalendar calendar, int kind) {
        this.kind = kind;
        this.calendar = calendar;
    }

    @Override
    public final boolean test(Object o) {
        // Kind 0 expects a CalendarHolder, and kinds 1 and 2 compare a CalendarEntry the same way;
        // any other type throws ClassCastException.
        switch (kind) {
            case 0: {
                CalendarHolder holder = (CalendarHolder) o;
                return holder.calendar.equals(calendar);
            }
            case 1: {
                CalendarEntry entry = (CalendarEntry) o;
                return entry.calendar.equals(calendar);
            }
            case 2: {
                CalendarEntry entry = (CalendarEntry) o;
                return entry.calendar.equals(calendar);
            }
            default: {
                // Kinds other than 0, 1 and 2 cast to CalendarEntry and return false whatever the
                // comparison gives.
                CalendarEntry entry = (CalendarEntry) o;
                entry.calendar.equals(calendar);
                return false;
            }
        }
    }
}
