// Stand-in for the calendar library's selected day: the day it holds.
package app.support;

import java.util.Calendar;

public final class CalendarHolder {
    public final Calendar calendar;

    public CalendarHolder(Calendar calendar) {
        this.calendar = calendar;
    }
}
