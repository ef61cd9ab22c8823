// Stand-in for the applandeo material-calendar-view OnDayClickListener: told when a day cell of
// the calendar is tapped.
package com.applandeo.materialcalendarview.listeners;

import com.applandeo.materialcalendarview.EventDay;

public interface OnDayClickListener {
    /**
     * A no-op default here; in the library this method is abstract.
     */
    default void onDayClick(EventDay eventDay) {
    }
}
