// Stand-in for the applandeo material-calendar-view CalendarProperties, under the shrunk field
// names the app's copy of the page listener (app.support.CalendarPageListener) reads.
package com.applandeo.materialcalendarview.utils;

import com.applandeo.materialcalendarview.listeners.OnCalendarPageChangeListener;

import java.util.Calendar;

public final class CalendarProperties {
    // month shown on page 0
    public Calendar v;
    // minimum and maximum selectable dates, null when open
    public Calendar w;
    public Calendar x;
    // previous and forward page listeners
    public OnCalendarPageChangeListener z;
    public OnCalendarPageChangeListener A;
}
