/*
 * Shows capacity history for one battery: total and stored capacity, estimated charge and
 * discharge times, a list of recorded cycles, and a calendar with a colored percent icon per day.
 * startLoadingHistory shows the stored capacity and replaces any running history task with a new
 * BatteryTask. updateCapacityText and updateHistoryList log a warning and do nothing until
 * rootView and batteryInfo are both set. The list and calendar follow each other: scrolling the
 * list pages the calendar toward the first visible cycle's month, and paging the calendar selects
 * a cycle in the shown month, with updatingCalendar keeping the first from triggering the second.
 * Long-pressing a cycle records its id and offers a confirmed delete.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.applandeo.materialcalendarview.EventDay;
import com.applandeo.materialcalendarview.listeners.OnCalendarPageChangeListener;
import com.applandeo.materialcalendarview.listeners.OnDayClickListener;

import ccc71.bw.R;
import ccc71.bw.services.bmw_listener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import lib3c.ui.widgets.lib3c_calendar;

public class CapacityFragment extends HistoryTabFragment implements OnDayClickListener, AdapterView.OnItemClickListener, OnCalendarPageChangeListener, AbsListView.OnScrollListener {
    public static final int DEFAULT_STATE = 0;
    public lib3c_calendar calendarView;
    public Battery batteryInfo;
    public HueTask historyTask;
    /**
     * Id of the cycle whose row opened the context menu, set in onCreateContextMenu before the
     * delete item can be chosen.
     */
    public long selectedEntryId;
    /**
     * Cycles shown by the list and searched by onDayClick, onChange and onScrollStateChanged; list
     * positions match indexes here because the HistoryAdapter is built over this same list.
     */
    public final ArrayList history = new ArrayList();
    /**
     * Earliest date the calendar may page to; updateHistoryList applies it only when it is not
     * null.
     */
    public Calendar minimumDate = null;
    /**
     * True while onScrollStateChanged pages the calendar, so onChange ignores the page changes
     * this causes.
     */
    public boolean updatingCalendar = false;
    /**
     * Day icons passed to the calendar by updateHistoryList.
     */
    public final ArrayList events = new ArrayList();
    /**
     * Days passed to the calendar as highlighted by updateHistoryList.
     */
    public final ArrayList highlightedDays = new ArrayList();

    // Draws the percentage as a small colored bitmap shown on the calendar day
    public static void createDayIcon(CapacityFragment capacityFragment, Calendar calendar, int percent, int cycles, boolean light, ArrayList events, ArrayList days) {
        // The given Calendar is changed in place and then stored in both lists, so reusing the
        // same object for another day would alter the stored entry too.
        Context context = capacityFragment.getHostContext();
        Resources resources = context.getResources();
        float density = resources.getDisplayMetrics().density;
        String text = percent + "%";
        // More than 3 cycles is red, 3 is orange, 2 is yellow, anything else is green. The light
        // variants are used when light is true.
        int colorId = R.color.RED;
        if (!light) {
            int darkColorId = R.color.GREEN;
            if (cycles > 3) {
                darkColorId = R.color.RED;
            } else if (cycles == 3) {
                darkColorId = R.color.ORANGE;
            } else if (cycles == 2) {
                darkColorId = R.color.YELLOW;
            }
            colorId = darkColorId;
        } else if (cycles > 3) {
            colorId = R.color.RED_light;
        } else if (cycles == 3) {
            colorId = R.color.ORANGE_light;
        } else if (cycles == 2) {
            colorId = R.color.YELLOW_light;
        } else {
            colorId = R.color.GREEN_light;
        }
        // Zeroing the time fields leaves only the date, so cycles recorded at different hours of
        // one day get equal Calendar values.
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        Bitmap bitmap = Bitmap.createBitmap(72, 48, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        paint.setColor(ContextCompat.getColor(context, colorId));
        // Text size scales with the app font size and screen density, e.g. font size 16 at density
        // 2 gives 16 px.
        paint.setTextSize((int) (AppState.getFontSize() * 0.5f * density));
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        // Centers the label with integer division: x = (72 - width) / 2 and baseline y = (48 +
        // height) / 2, so a 30 by 14 px label starts at x 21 with its baseline at 31.
        canvas.drawText(text, (bitmap.getWidth() - rect.width()) / 2, (bitmap.getHeight() + rect.height()) / 2, paint);
        days.add(calendar);
        events.add(new EventDay(calendar, new BitmapDrawable(context.getResources(), bitmap)));
    }

    @Override
    public final String getHelpUrl() {
        return "https://help.example/wp/?page_id=979";
    }

    @Override
    public final boolean onContextItemClicked(MenuItem item) {
        if (item.getItemId() == R.id.menu_delete) {
            // Only the delete item is handled here; onCreateContextMenu inflates it only for rows
            // tagged with a BatteryCycle, after storing that cycle's id in selectedEntryId.
            new YesNoDialog(getActivity(), DialogType.DELETE_CYCLE, R.string.text_cycle_delete_confirm, new DropDownListener(this, 2));
            return true;
        }
        return super.onContextItemClicked(item);
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        // The layout is set again here, so calendarView is looked up afresh from the current
        // rootView before the base class and the updates below run.
        setLayout(R.layout.watch_capacity);
        this.calendarView = (lib3c_calendar) this.rootView.findViewById(R.id.hv_histogram);
        super.onConfigurationChanged(configuration);
        // A stored 0 means the calendar was hidden, and updateHistogramVisibility then flips it in
        // portrait or forces it visible in other orientations.
        if (AppState.intPref(1, "show_calendar") == 0) {
            updateHistogramVisibility();
        }
        // An exception in any update skips the ones after it but is swallowed, so refreshViews
        // still runs.
        try {
            updateCapacityText();
            updateHistoryList();
            updateAverageTimes();
            updateStoredCapacity();
        } catch (Exception unused) {
        }
        refreshViews();
    }

    @Override
    public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        Activity activity = getActivity();
        Object tag = null;
        // Other views keep the base menu; a history row gets the delete menu only when its tag is
        // a BatteryCycle and an Activity is attached.
        if (view.getId() != R.id.lv_history) {
            super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
            return;
        }
        AdapterView.AdapterContextMenuInfo adapterContextMenuInfo = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;
        if (adapterContextMenuInfo != null) {
            tag = adapterContextMenuInfo.targetView.getTag();
        }
        if (activity != null && (tag instanceof BatteryCycle)) {
            this.selectedEntryId = ((BatteryCycle) tag).id;
            activity.getMenuInflater().inflate(R.menu.menu_delete, contextMenu);
        }
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.calibration, menu);
        lib3c_calendar calendar = this.calendarView;
        // In landscape the toggle is removed because updateHistogramVisibility always shows the
        // calendar there.
        if (calendar != null && calendar.getVisibility() == View.VISIBLE) {
            MenuItem histoItem = menu.findItem(R.id.menu_histo);
            histoItem.setIcon(ActivityHelper.getThemedDrawable(getHostContext(), R.attr.prefs_lines));
            histoItem.setTitle(R.string.text_historical);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                menu.removeItem(R.id.menu_histo);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Same calendar lookup and visibility handling as onConfigurationChanged, run when the
        // view is first built.
        inflateLayout(viewGroup, layoutInflater, R.layout.watch_capacity);
        this.calendarView = (lib3c_calendar) this.rootView.findViewById(R.id.hv_histogram);
        if (AppState.intPref(1, "show_calendar") == 0) {
            updateHistogramVisibility();
        }
        return this.rootView;
    }

    @Override
    public final void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
    }

    // A tapped day brings its first cycle (the list is newest first) to the top of the list
    @Override
    public final void onDayClick(EventDay eventDay) {
        Calendar day = eventDay.getCalendar();
        // Matches on year and day of year, so the time of day is ignored; with no match the list
        // stays where it is.
        for (int i = 0; i < this.history.size(); i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(((BatteryCycle) this.history.get(i)).timestamp);
            if (calendar.get(Calendar.YEAR) == day.get(Calendar.YEAR) && calendar.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
                ((ListView) this.rootView.findViewById(R.id.lv_history)).setSelection(i);
                return;
            }
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_histo) {
            lib3c_calendar calendar = this.calendarView;
            // The pref stores 1 when the calendar is about to be shown.
            boolean hidden = calendar.getVisibility() == View.GONE;
            AppState.putIntPref(hidden ? 1 : 0, "show_calendar");
            calendar.setVisibility(hidden ? View.VISIBLE : View.GONE);
            refreshViews();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // Runs when the scroll state changes, not on each onScroll call, and pages the calendar at
        // most one month per call; an empty history throws on get and is swallowed like any other
        // failure.
        ListView listView = (ListView) this.rootView.findViewById(R.id.lv_history);
        try {
            Date date = ((BatteryCycle) this.history.get(listView.getFirstVisiblePosition())).timestamp;
            Calendar currentPageDate = this.calendarView.getCurrentPageDate();
            Calendar calendar = (Calendar) currentPageDate.clone();
            // Adding one month to the page start gives the end of the shown month.
            calendar.add(Calendar.MONTH, 1);
            // Raised around the button clicks so that onChange returns early on the resulting page
            // change instead of moving the list back.
            this.updatingCalendar = true;
            // Move the calendar to the month of the first visible cycle
            if (date.before(currentPageDate.getTime())) {
                this.calendarView.previousButton.callOnClick();
            } else if (date.after(calendar.getTime())) {
                this.calendarView.nextButton.callOnClick();
            }
            this.updatingCalendar = false;
        } catch (Exception unused) {
        }
    }

    @Override
    public final void onChange() {
        // Skips page changes caused by onScrollStateChanged.
        if (this.updatingCalendar) {
            return;
        }
        Calendar currentPageDate = ((lib3c_calendar) this.rootView.findViewById(R.id.hv_histogram)).getCurrentPageDate();
        // currentPageDate now marks the end of the shown month, e.g. a page starting on the first
        // of a month becomes the first of the next.
        currentPageDate.add(Calendar.MONTH, 1);
        Iterator it = this.history.iterator();
        // Select the first cycle before the end of the shown month unless it is already visible
        while (true) {
            if (!it.hasNext()) {
                return;
            }
            BatteryCycle batteryCycle = (BatteryCycle) it.next();
            if (batteryCycle.timestamp.before(currentPageDate.getTime())) {
                int index = this.history.indexOf(batteryCycle);
                ListView listView = (ListView) this.rootView.findViewById(R.id.lv_history);
                int firstVisiblePosition = listView.getFirstVisiblePosition();
                int lastVisiblePosition = listView.getLastVisiblePosition();
                // Scrolls only when the cycle lies outside the visible rows, with the last visible
                // row counted as outside: with rows 5 to 12 showing, index 12 is selected but
                // index 8 is left alone.
                if (index < firstVisiblePosition || index >= lastVisiblePosition) {
                    listView.setSelection(index);
                    return;
                }
                return;
            }
        }
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /**
     * In portrait each call flips between VISIBLE and GONE. In other orientations
     * the histogram is always made visible.
     */
    public final void updateHistogramVisibility() {
        // onCreateView and onConfigurationChanged call this when show_calendar is 0, so in
        // portrait the result depends on the visibility the histogram had before the call.
        View histogram = this.rootView.findViewById(R.id.hv_histogram);
        if (histogram != null) {
            boolean hidden = histogram.getVisibility() == View.GONE;
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                histogram.setVisibility(hidden ? View.VISIBLE : View.GONE);
            } else {
                histogram.setVisibility(View.VISIBLE);
            }
        }
        refreshViews();
    }

    public final void updateAverageTimes() {
        TextView textView = (TextView) this.rootView.findViewById(R.id.average_capacity);
        // A measuredMah of 0 shows n/a instead of a capacity.
        if (this.batteryInfo.measuredMah == 0) {
            textView.setText(getString(R.string.text_n_a));
        } else {
            int nodeLevel = bmw_listener.getNodeLevel(this.batteryKey);
            // A measured value below the stored level also shows the gap, e.g. 2400 against 3000
            // gives (0.8 - 1) * 1000 + 0.5 = -199.5, truncated to -199 and shown as -19.9%.
            if (this.batteryInfo.measuredMah < nodeLevel) {
                textView.setText(this.batteryInfo.measuredMah + " mAh (" + (int) ((((float) this.batteryInfo.measuredMah / nodeLevel) - 1.0f) * 100.0f * 10.0f + 0.5) / 10.0f + "%)");
            } else {
                textView.setText(this.batteryInfo.measuredMah + " mAh");
            }
        }
        Integer num = (Integer) bmw_listener.nodePercents.get(this.batteryKey);
        // A missing level shows n/a for the remaining times below.
        int level = num == null ? 500 : num;
        TextView chargeTime = (TextView) this.rootView.findViewById(R.id.charge_time);
        // A missing entry in nodeTemperatures gives rate 0, leaving chgOn and chgOff to decide the
        // divisor.
        Float nodeValue = (Float) bmw_listener.nodeTemperatures.get(this.batteryKey);
        float rate = nodeValue == null ? 0.0f : nodeValue;
        Battery battery = this.batteryInfo;
        int chargeRate = battery.chgOn;
        int otherChargeRate = battery.chgOff;
        // Shows n/a when the level is unknown or when neither rate nor chgOn and chgOff give a
        // value.
        if (num == null || (chargeRate + otherChargeRate == 0 && rate == 0.0f)) {
            chargeTime.setText(getString(R.string.text_n_a));
        } else {
            // averageRate is taken before chargeRate is overwritten. The divisor is rate * 100
            // when rate is set. Otherwise it is whichever of chgOn and chgOff is nonzero, or their
            // average when both are, e.g. chgOn 400 and chgOff 600 give 500.
            int averageRate = (chargeRate + otherChargeRate) / 2;
            if (rate != 0.0f) {
                chargeRate = (int) (rate * 100.0f);
            } else if (chargeRate == 0) {
                chargeRate = otherChargeRate;
            } else if (otherChargeRate != 0) {
                chargeRate = averageRate;
            }
            long divisor = chargeRate;
            // Both durations shrink as the divisor grows: with level 40 and divisor 500 the first
            // is 60 * 360000 / 500 = 43200 and the second 36000000 / 500 = 72000, both passed to
            // formatDuration.
            chargeTime.setText(DateFormats.formatDuration((100 - level) * 360000L / divisor) + " / " + DateFormats.formatDuration(36000000L / divisor));
        }
        TextView screenOnTime = (TextView) this.rootView.findViewById(R.id.screen_on_time);
        if (num == null || this.batteryInfo.disOn == 0) {
            screenOnTime.setText(getString(R.string.text_n_a));
        } else {
            // The product is negated, so a negative disOn yields a positive duration, e.g. level
            // 40 and disOn -400 give 40 * 360000 / 400 = 36000 and 36000000 / 400 = 90000.
            screenOnTime.setText(DateFormats.formatDuration(level * -360000L / this.batteryInfo.disOn) + " / " + DateFormats.formatDuration(-36000000L / this.batteryInfo.disOn));
        }
        TextView screenOffTime = (TextView) this.rootView.findViewById(R.id.screen_off_time);
        if (num == null || this.batteryInfo.disOff == 0) {
            screenOffTime.setText(getString(R.string.text_n_a));
        } else {
            // Same formula as screen_on_time, with disOff as the divisor.
            screenOffTime.setText(DateFormats.formatDuration(level * -360000L / this.batteryInfo.disOff) + " / " + DateFormats.formatDuration(-36000000L / this.batteryInfo.disOff));
        }
    }

    public final void updateCapacityText() {
        if (this.rootView != null && this.batteryInfo != null) {
            // Refreshes the time estimates first, then the total capacity line.
            updateAverageTimes();
            TextView textView = (TextView) this.rootView.findViewById(R.id.total_capacity);
            Battery battery = this.batteryInfo;
            long measured = battery.measuredMah;
            // originalMah must be nonzero. For example, 2850 of 3000 gives 95.
            long percent = 100L * measured / battery.originalMah;
            // Above 10000 mAh the value is shown in whole Ah by integer division, e.g. 12345 shows
            // as 12 Ah, while the percentage still uses the mAh value.
            if (measured > 10000L) {
                textView.setText((this.batteryInfo.measuredMah / 1000L) + " Ah - " + percent + "% (x" + this.batteryInfo.totalCycles + ")");
                return;
            }
            textView.setText(this.batteryInfo.measuredMah + " mAh - " + percent + "% (x" + this.batteryInfo.totalCycles + ")");
            return;
        }
        Log.w("battery.app", "Cannot update display " + this.rootView + " / " + this.batteryInfo);
    }

    /**
     * Reads the stored level for batteryKey; rootView is not checked here, so it must already
     * exist.
     */
    public final void updateStoredCapacity() {
        ((TextView) this.rootView.findViewById(R.id.stored_capacity)).setText(bmw_listener.getNodeLevel(this.batteryKey) + " mAh");
    }

    public final void updateHistoryList() {
        if (this.rootView != null && this.batteryInfo != null) {
            // The fragment registers itself for day clicks, page changes, item clicks and scrolls,
            // and a new adapter over history is set each time this runs.
            this.calendarView.setOnDayClickListener(this);
            this.calendarView.setOnPageChangeListener(this);
            ListView listView = (ListView) this.rootView.findViewById(R.id.lv_history);
            listView.setAdapter(new HistoryAdapter(getHostContext(), this.history));
            listView.setOnItemClickListener(this);
            listView.setOnScrollListener(this);
            registerForContextMenu(listView);
            // With no cycles the list and calendar are hidden and a no-history message is shown,
            // but the calendar is still configured below.
            if (this.history.size() == 0) {
                TextView textView = (TextView) this.rootView.findViewById(R.id.tv_no_history);
                textView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                this.calendarView.setVisibility(View.GONE);
                textView.setTextSize(AppState.getFontSize() * 0.7f);
            }
            // Paging stops at the current date; the lower bound applies only once minimumDate is
            // set.
            this.calendarView.setMaximumDate(Calendar.getInstance());
            Calendar calendar = this.minimumDate;
            if (calendar != null) {
                this.calendarView.setMinimumDate(calendar);
            }
            this.calendarView.setEvents(this.events);
            this.calendarView.setHighlightedDays(this.highlightedDays);
            this.calendarView.setDisabledDays(new ArrayList());
            return;
        }
        Log.w("battery.app", "Cannot update table " + this.rootView + " / " + this.batteryInfo);
    }

    public final void startLoadingHistory() {
        updateStoredCapacity();
        // cancel(false) is called on the previous task before the new one starts, and historyTask
        // then holds only the newest task.
        HueTask previousTask = this.historyTask;
        if (previousTask != null) {
            previousTask.cancel(false);
        }
        HueTask batteryTask = new BatteryTask(this, 2);
        batteryTask.execute(new Void[0]);
        this.historyTask = batteryTask;
        // The task is stored in tasks with a new Exception, which captures the stack trace of the
        // place where this load was started.
        tasks.put(batteryTask, new Exception());
    }
}
