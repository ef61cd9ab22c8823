// Stand-in for the applandeo material-calendar-view EventDay: a day of the calendar with the
// drawable shown in its cell. Only the members the app calls.
package com.applandeo.materialcalendarview;

import android.graphics.drawable.Drawable;

import java.util.Calendar;

public class EventDay {
    private final Calendar calendar;
    private final Drawable drawable;

    public EventDay(Calendar day, Drawable drawable) {
        this.calendar = day;
        this.drawable = drawable;
    }

    public Calendar getCalendar() {
        return calendar;
    }

    public Drawable getImageDrawable() {
        return drawable;
    }
}
