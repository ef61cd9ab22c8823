// Stand-in for a day of the calendar library with something on it (an event day): its day.
package app.support;

import java.util.Calendar;

public class CalendarEntry {
    public final Calendar calendar;

    public CalendarEntry(Calendar calendar) {
        this.calendar = calendar;
    }
}
