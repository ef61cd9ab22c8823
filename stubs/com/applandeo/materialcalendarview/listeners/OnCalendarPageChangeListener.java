// Stand-in for the applandeo material-calendar-view OnCalendarPageChangeListener: told when the
// calendar turns to the next (forward listener) or previous (previous listener) month.
package com.applandeo.materialcalendarview.listeners;

public interface OnCalendarPageChangeListener {
    void onChange();
}
