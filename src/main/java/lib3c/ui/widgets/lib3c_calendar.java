/*
 * Extends the library CalendarView by keeping references to two inherited views. It adds one
 * setter that registers the same listener for forward and previous page changes.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.applandeo.materialcalendarview.CalendarView;
import com.applandeo.materialcalendarview.listeners.OnCalendarPageChangeListener;

/**
 * Month calendar of the capacity screen, with its page buttons exposed so a list can turn the
 * pages.
 */
public class lib3c_calendar extends CalendarView {
    public final View previousButton;
    public final View nextButton;

    public lib3c_calendar(Context context) {
        this(context, null);
    }

    public lib3c_calendar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Copied from the inherited fields b and c once super has finished. These fields are
        // final, so a later change to b or c is not reflected here.
        previousButton = b;
        nextButton = c;
    }

    /**
     * The listener is told about page changes in both directions.
     */
    public void setOnPageChangeListener(OnCalendarPageChangeListener listener) {
        setOnForwardPageChangeListener(listener);
        setOnPreviousPageChangeListener(listener);
    }
}
