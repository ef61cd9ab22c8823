/*
 * Keeps a CalendarView's month pager between the months in h.w and h.x, and keeps its header in
 * step with the selected page. On each selection it works out the page's month from the base month
 * h.v. If that month is out of range, it pushes the pager one page back toward the range.
 * Otherwise it updates the header and fires the forward or backward listener, then records the
 * page in f for the next comparison.
 */
package app.support;

import androidx.viewpager.widget.ViewPager;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.listeners.OnCalendarPageChangeListener;

import java.util.Calendar;

public final class CalendarPageListener implements ViewPager.OnPageChangeListener {
    public final CalendarView calendarView;

    public CalendarPageListener(CalendarView calendarView) {
        this.calendarView = calendarView;
    }

    /**
     * Only selection matters, so scroll-state changes are ignored.
     */
    @Override
    public final void onPageScrollStateChanged(int i) {
    }

    /**
     * Scroll offsets are ignored as well.
     */
    @Override
    public final void onPageScrolled(int i, float f, int i2) {
    }

    @Override
    public final void onPageSelected(int i) {
        CalendarView calendarView = this.calendarView;
        // Page i is i months after h.v. For example, a January base with i = 3 gives April.
        Calendar calendar = (Calendar) calendarView.h.v.clone();
        calendar.add(Calendar.MONTH, i);
        if (calendarView.h.w != null) {
            Calendar minMonth = (Calendar) calendarView.h.w.clone();
            // The time is cleared and the day set to 1 on both sides, so
            // the comparison is by month only. Any day in the same month counts as equal.
            Lib3cUtils.clearTimeOfDay(minMonth);
            minMonth.set(Calendar.DAY_OF_MONTH, 1);
            Calendar shownMonth = (Calendar) calendar.clone();
            Lib3cUtils.clearTimeOfDay(shownMonth);
            shownMonth.set(Calendar.DAY_OF_MONTH, 1);
            if (shownMonth.before(minMonth)) {
                // Setting the next page calls onPageSelected again with i + 1, which is checked in
                // turn. The return skips the header and listener updates for the rejected page.
                calendarView.g.setCurrentItem(i + 1);
                return;
            }
        }
        if (calendarView.h.x != null) {
            Calendar maxMonth = (Calendar) calendarView.h.x.clone();
            Lib3cUtils.clearTimeOfDay(maxMonth);
            maxMonth.set(Calendar.DAY_OF_MONTH, 1);
            Calendar shownMonth = (Calendar) calendar.clone();
            Lib3cUtils.clearTimeOfDay(shownMonth);
            shownMonth.set(Calendar.DAY_OF_MONTH, 1);
            if (shownMonth.after(maxMonth)) {
                // This mirrors the lower bound: a month after h.x steps back to page i - 1.
                calendarView.g.setCurrentItem(i - 1);
                return;
            }
        }
        // The header shows the month and year of the page that was accepted.
        calendarView.e.setText(Lib3cUtils.formatMonthYear(calendarView.a, calendar));
        OnCalendarPageChangeListener listener;
        // f holds the previously accepted page. Going from page 4 to 5 fires h.A, going from 5 to
        // 4 fires h.z, and an equal page fires neither.
        if (i > calendarView.f) {
            listener = calendarView.h.A;
            if (listener != null) {
                listener.onChange();
            }
        }
        if (i < calendarView.f) {
            listener = calendarView.h.z;
            if (listener != null) {
                listener.onChange();
            }
        }
        // This line is reached only after both bounds pass, so a redirected page never becomes the
        // baseline.
        calendarView.f = i;
    }
}
