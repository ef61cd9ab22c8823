/*
 * Tests the capacity screen of a watch under Robolectric. Each test first seeds data for one node
 * id: it records battery history rows, inserts rows into the cycles table, or feeds a state
 * message through bmw_listener. Only then does it open watch_tabs for that node, because the
 * fragment analyses whatever is stored when it loads. loaded() polls until the analysis ends and
 * the capacity texts are filled. The assertions then read CapacityFragment's views, its history
 * list and calendar events, and the stored cycle count. setUp and tearDown reset the static
 * preference store, history cache, wearable link and shortcut state that every test shares.
 */
package ccc71.bw;

import static ccc71.bw.TestSupport.stepUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.support.AppState;
import app.support.BatteryCycle;
import app.support.BatteryHistoryDatabase;
import app.support.BatteryStore;
import app.support.CapacityFragment;
import app.support.FragmentEntry;
import app.support.PrefsEditor;

import ccc71.bw.activities.watch_tabs;
import ccc71.bw.services.bmw_listener;

import com.applandeo.materialcalendarview.EventDay;
import com.google.android.gms.wearable.WearableLink;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.Callable;

import lib3c.ui.settings.lib3c_shortcut_service;
import lib3c.ui.widgets.lib3c_calendar;

/**
 * The capacity screen of a watch: watch_tabs, CapacityFragment (stored capacity, times, cycles
 * analysed from the watch's history), its calendar and its menus.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class CapacityTest {
    /**
     * HOUR is a long, so 24 * HOUR is computed in long arithmetic, and the multiples of DAY used
     * below (up to 40 days) cannot overflow.
     */
    private static final long HOUR = 3600000L;
    private static final long DAY = 24 * HOUR;

    @Before
    public void setUp() {
        // each test is a new process: the preference store and the history cache are static
        AppState.prefStore = null;
        // Emptying the cache and clearing records, loaded and pending means the next
        // BatteryHistoryDatabase load reads only what this test seeds, with no rows held over from
        // an earlier test.
        BatteryHistoryDatabase.cache.clear();
        BatteryHistoryDatabase.records = null;
        BatteryHistoryDatabase.loaded = false;
        BatteryHistoryDatabase.pending = null;
    }

    @After
    public void tearDown() {
        // Drops the nodes connected by watchState, and restores -1 to the shortcut state that
        // watchState sets to 0.
        WearableLink.reset();
        lib3c_shortcut_service.shortcutState = -1;
    }


    /** Lets the main looper run animations and layout for half a second. */
    private static void settle() {
        // Five steps of 100 ms advance the main looper by 500 ms in all, and run the tasks that
        // fall due at each step in time order.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** The watch's /ccc-bw-state answer reaches bmw_listener (battery notification on). */
    private static void watchState(String node, String state) {
        // The notification shortcut preferences and shortcutState 0 are set before the service is
        // created and the message delivered. The node is connected with no handler. The message
        // comes from WearableLink.send and is passed straight to onMessageReceived, so the state
        // reaches the listener with no looper step. The state string is the '|'-joined form used
        // throughout these tests.
        Context context = context();
        PrefsEditor editor = AppState.editor();
        editor.putInt(context.getString(R.string.PREFSKEY_NOTIFICATION_SHORTCUT), 0);
        editor.putBoolean(context.getString(R.string.PREFSKEY_SHORTCUT_NOTIFICATION_BATT), true);
        AppState.applyEditor(editor);
        lib3c_shortcut_service.shortcutState = 0;
        WearableLink.connect(node, node, null, "battery-data");
        bmw_listener service = Robolectric.buildService(bmw_listener.class).create().get();
        service.onMessageReceived(WearableLink.send(node, "/ccc-bw-state", state.getBytes()));
    }

    /** History rows {minutes after start, level, plugged, mA}, screen off. */
    private static void history(String node, long start, int[][] rows) {
        // Each row becomes one record: row[0] minutes after start as its Date, row[1] as level,
        // row[3] as mA and row[2] as plugged, in that argument order. The other values are fixed,
        // and the last flag keeps the screen off. The rows are written in the order given. close2
        // runs before the screen opens, so the fragment reads from a closed writer.
        BatteryHistoryDatabase db = new BatteryHistoryDatabase(context(), node);
        for (int[] row : rows) {
            db.recordBattery(new Date(start + row[0] * 60000L), row[1], 3800, 300, row[3], row[2], false, 0, 0, 0);
        }
        db.close2();
    }

    private static void storeCycle(String node, long time, int mAh, int start, int end) {
        // Writes a cycle row directly, without any analysis: mAh, the start and end percentages,
        // and ts in milliseconds. The fragment then lists it beside any cycles it derives from
        // history.
        BatteryStore store = new BatteryStore(context(), 1, node);
        ContentValues values = new ContentValues();
        values.put("mAh", mAh);
        values.put("start", start);
        values.put("end", end);
        values.put("ts", time);
        store.getDatabase().insert("cycles", null, values);
        store.close2();
    }

    private static int storedCycles(String node) {
        BatteryStore store = new BatteryStore(context(), 1, node);
        // A full query with no selection counts every stored cycle of the node. The cursor is
        // closed before its store.
        Cursor cursor = store.getDatabase().query("cycles", null, null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        store.close2();
        return count;
    }

    private static ActivityController<watch_tabs> open(String node, String name) {
        // setup() takes the activity through create, start, resume and its first layout. node_id
        // picks the watch and node_name becomes the title.
        Intent intent = new Intent(context(), watch_tabs.class).putExtra("node_id", node).putExtra("node_name", name);
        return Robolectric.buildActivity(watch_tabs.class, intent).setup();
    }

    private static CapacityFragment fragment(watch_tabs activity) {
        // watch_tabs keeps one tab here, so the fragment is the host of entry 0.
        return (CapacityFragment) ((FragmentEntry) activity.tabs.get(0)).host;
    }

    /** Opens the watch and waits for the analysis to fill the screen. */
    private static CapacityFragment loaded(String node) throws Exception {
        return loaded(open(node, node));
    }

    private static CapacityFragment loaded(ActivityController<watch_tabs> controller) throws Exception {
        final CapacityFragment fragment = fragment(controller.get());
        // All three conditions are needed. The task field is null both before it starts and after
        // it ends, so batteryInfo and a non-empty total_capacity text show that the results are on
        // screen. If stepUntil gives up, the assert fails.
        assertTrue(stepUntil(() -> fragment.historyTask == null && fragment.batteryInfo != null
                && text(fragment, R.id.total_capacity).length() != 0));
        return fragment;
    }

    private static String text(CapacityFragment fragment, int id) {
        return ((TextView) fragment.rootView.findViewById(id)).getText().toString();
    }

    private static ListView list(CapacityFragment fragment) {
        return (ListView) fragment.rootView.findViewById(R.id.lv_history);
    }

    private static Calendar day(long time) {
        // Uses the default time zone and locale, like the fragment's day grouping under the same
        // runtime.
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        return day;
    }

    private static String month(Calendar calendar) {
        // Calendar.MONTH is zero-based. The key is only compared for equality, so "2024-0" and
        // "2024-0" match with no need to fix the offset.
        return calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH);
    }

    @Test
    public void watchTabsShowsOneTabTitledWithTheWatchAndRemembersIt() throws Exception {
        ActivityController<watch_tabs> controller = open("w1", "Watch One");
        watch_tabs activity = controller.get();
        // The title comes from the node_name extra. The tab id is "watch_capacity" plus the node
        // id, while the pager shows the watch name.
        assertEquals("Watch One", activity.getTitle().toString());
        assertEquals(1, activity.tabs.size());
        FragmentEntry entry = (FragmentEntry) activity.tabs.get(0);
        assertEquals("watch_capacityw1", entry.title);
        assertEquals("Watch One", activity.pager.getAdapter().getPageTitle(0).toString());
        assertEquals("w1", entry.host.getArguments().getString("node_id"));
        assertEquals("w1", fragment(activity).batteryKey);
        // a single tab needs no strip; the strip is laid out once
        assertEquals(View.GONE, activity.tabStrip.getVisibility());
        assertTrue(stepUntil(() -> !activity.tabStrip.layoutPending));
        // Pausing the activity is what stores the current tab id under watchLast.
        controller.pause();
        assertEquals("watch_capacityw1", AppState.stringPref("watchLast", null));
    }

    @Test
    public void capacityShowsStoredCapacityTimesAndAnalysedCycles() throws Exception {
        // Two days back keeps the history rows and the cycle timestamps in the past.
        long start = System.currentTimeMillis() - 2 * DAY;
        // a cycle stored before the history: 2800 mAh over 20-80 %
        storeCycle("w2", start - DAY, 2800, 20, 80);
        // charge 40 -> 70 % at 1800 mA (3 x 600 s = 900 mAh for 30 points: 3000 mAh), then
        // discharge screen off by 2 points every 10 minutes (-12 %/h)
        history("w2", start, new int[][] { { 0, 40, 0, -200 }, { 10, 50, 1, 1800 }, { 20, 60, 1, 1800 }, { 30, 70, 1, 1800 },
                { 40, 70, 0, -200 }, { 50, 68, 0, -200 }, { 60, 66, 0, -200 }, { 70, 64, 0, -200 } });
        // 40 %, charge rate 12 %/h, stored capacity 3200 mAh
        watchState("w2", "40|3850|-250|31.5|0|0|0|0|0|0|12.0|3200");

        CapacityFragment fragment = loaded("w2");
        assertEquals("3200 mAh", text(fragment, R.id.stored_capacity));
        // average of the cycles over 30 points: (3000 + 2800) / 2, against 3200
        assertEquals("2900 mAh - 90% (x1)", text(fragment, R.id.total_capacity));
        // (2900 − 3200) / 3200 = −9.375 %, which appears as -9.3%.
        assertEquals("2900 mAh (-9.3%)", text(fragment, R.id.average_capacity));
        // full: 60 points at 12 %/h, then 100 points
        assertEquals("5h 00m / 8h 20m", text(fragment, R.id.charge_time));
        // empty: 40 points at -12 %/h screen off, then 100 points; no screen-on rate
        assertEquals("3h 20m / 8h 20m", text(fragment, R.id.screen_off_time));
        assertEquals("n/a", text(fragment, R.id.screen_on_time));
        // the new cycle is stored and listed first
        assertEquals(2, storedCycles("w2"));
        assertEquals(2, list(fragment).getAdapter().getCount());
        BatteryCycle cycle = (BatteryCycle) list(fragment).getAdapter().getItem(0);
        assertEquals(3000, cycle.mah);
        assertEquals(40, cycle.start);
        assertEquals(70, cycle.end);
        // The cycle is stamped at the row 40 minutes in, the first unplugged row after the charge
        // from 40 to 70 %.
        assertEquals(start + 40 * 60000L, cycle.timestamp.getTime());
    }

    /** One cycle a day at noon for days 1..40 before today, and a second one the day before. */
    private static void fortyDays(String node) {
        // Noon rather than the current time keeps every seeded cycle on its calendar day whatever
        // hour the test runs. The extra cycle at noon − DAY − 2 h falls at 10:00 yesterday, so
        // that day has two cycles: 41 in all, over 40 distinct days.
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        noon.set(Calendar.MINUTE, 0);
        noon.set(Calendar.SECOND, 0);
        noon.set(Calendar.MILLISECOND, 0);
        for (int i = 1; i <= 40; i++) {
            storeCycle(node, noon.getTimeInMillis() - i * DAY, 3000, 30, 80);
        }
        storeCycle(node, noon.getTimeInMillis() - DAY - 2 * HOUR, 2900, 50, 60);
    }

    /** Pixels of the colour (alpha ignored, small tolerance). */
    private static int count(Bitmap bitmap, int color) {
        // Transparent pixels are skipped. Every channel must lie within 11 of the target, so
        // anti-aliased edges only count when they are close to the pure colour.
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.alpha(pixel) != 0 && Math.abs(Color.red(pixel) - Color.red(color)) < 12
                        && Math.abs(Color.green(pixel) - Color.green(color)) < 12 && Math.abs(Color.blue(pixel) - Color.blue(color)) < 12) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Pixels where green clearly dominates (the small icons blend with the day's highlight). */
    private static int greenPixels(Bitmap bitmap) {
        // Counts a pixel only when green exceeds both red and blue by more than 40. This catches
        // icons whose colour has been blended with a highlight.
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.alpha(pixel) != 0 && Color.green(pixel) > Math.max(Color.red(pixel), Color.blue(pixel)) + 40) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Index in the list of the first cycle of the day, -1 if none. */
    private static int firstOfDay(CapacityFragment fragment, Calendar day) {
        // The history is ordered newest first, so the first match is the day's newest cycle. Days
        // are compared by year and day of year.
        for (int i = 0; i < fragment.history.size(); i++) {
            Calendar cycle = day(((BatteryCycle) fragment.history.get(i)).timestamp.getTime());
            if (cycle.get(Calendar.YEAR) == day.get(Calendar.YEAR) && cycle.get(Calendar.DAY_OF_YEAR) == day.get(Calendar.DAY_OF_YEAR)) {
                return i;
            }
        }
        return -1;
    }

    /** A tap on the day's cell of the month shown. */
    private static void tapDay(lib3c_calendar calendar, Calendar day) throws Exception {
        // The field g holds the pager of day cells that receives the touches.
        ViewGroup pager = calendar.g;
        // the pager scrolls to the page turned to as the calendar is drawn
        Canvas frame = new Canvas(Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888));
        // Three draw-and-settle rounds let the pager finish scrolling to the page that was turned
        // to, before its size and current page are read.
        for (int i = 0; i < 3; i++) {
            calendar.draw(frame);
            settle();
        }
        Calendar cell = calendar.getCurrentPageDate();
        // Moves back to the first cell of the grid. For a page date on a Wednesday (DAY_OF_WEEK 4)
        // with Sunday first (1), this goes back (4 − 1 + 7) % 7 = 3 days.
        cell.add(Calendar.DAY_OF_MONTH, -((cell.get(Calendar.DAY_OF_WEEK) - cell.getFirstDayOfWeek() + 7) % 7));
        int index = 0;
        // Counts cells forward until the target day. Only day of year is compared, and the target
        // lies in the page's month.
        while (cell.get(Calendar.DAY_OF_YEAR) != day.get(Calendar.DAY_OF_YEAR)) {
            cell.add(Calendar.DAY_OF_MONTH, 1);
            index++;
        }
        // Assumes 7 columns and 6 rows of equal size. For index 10, the cell is column 3 and row
        // 1, tapped at x = 3.5 × width / 7 and y = 1.5 × height / 6.
        float x = (index % 7 + 0.5f) * pager.getWidth() / 7;
        float y = (index / 7 + 0.5f) * pager.getHeight() / 6;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap.
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        pager.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        settle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void calendarMarksDaysWithIconsAndADayTapListsItsCycles() throws Exception {
        fortyDays("w3");
        watchState("w3", "40|3850|-250|31.5|0|0|0|0|0|0|12.0|3200");
        CapacityFragment fragment = loaded("w3");
        // 41 rows: one cycle on each of the 40 days, plus yesterday's second cycle.
        assertEquals(41, list(fragment).getAdapter().getCount());
        // one icon per day at midnight, coloured by the number of its cycles
        assertEquals(40, fragment.events.size());
        assertEquals(40, fragment.highlightedDays.size());
        EventDay yesterday = (EventDay) fragment.events.get(0);
        Calendar expected = day(System.currentTimeMillis() - DAY);
        assertEquals(expected.get(Calendar.DAY_OF_YEAR), yesterday.getCalendar().get(Calendar.DAY_OF_YEAR));
        assertEquals(0, yesterday.getCalendar().get(Calendar.HOUR_OF_DAY));
        // yesterday's two cycles are yellow, the single cycles green
        boolean light = AppState.isLightTheme();
        int yellow = context().getColor(light ? R.color.YELLOW_light : R.color.YELLOW);
        int green = context().getColor(light ? R.color.GREEN_light : R.color.GREEN);
        assertTrue(count(((BitmapDrawable) yesterday.getImageDrawable()).getBitmap(), yellow) > 20);
        assertEquals(0, count(((BitmapDrawable) yesterday.getImageDrawable()).getBitmap(), green));
        // Event 1 is the day before yesterday, which has a single cycle.
        assertTrue(count(((BitmapDrawable) ((EventDay) fragment.events.get(1)).getImageDrawable()).getBitmap(), green) > 20);
        // the month shown draws the icons of its days
        lib3c_calendar calendar = fragment.calendarView;
        Bitmap drawn = Bitmap.createBitmap(calendar.getWidth(), calendar.getHeight(), Bitmap.Config.ARGB_8888);
        calendar.draw(new Canvas(drawn));
        assertTrue(greenPixels(drawn) > 20);

        // the day 12 days ago: turn to its month and tap it
        Calendar target = day(System.currentTimeMillis() - 12 * DAY);
        // Pages back one month at a time until the page matches the target's year and month. The
        // loop ends at once when the target is in the current month.
        while (!month(calendar.getCurrentPageDate()).equals(month(target))) {
            calendar.previousButton.performClick();
            settle();
        }
        tapDay(calendar, target);
        // In the list, yesterday fills positions 0 and 1, and every earlier day n has its single
        // cycle at position n. So the day 12 days ago starts at 12, and the tap scrolls the list
        // there.
        assertEquals(12, firstOfDay(fragment, target));
        assertEquals(12, list(fragment).getFirstVisiblePosition());
    }

    /** A month before or after the current one, at the given day and hour. */
    private static long inMonth(int months, int day, int hour) {
        // Adds the months first, then sets the day and hour, so a day near the end of the month
        // cannot roll into the next one. Seconds and milliseconds keep their current values.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, months);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        return calendar.getTimeInMillis();
    }

    private static void press(View button) {
        button.performClick();
        settle();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pagingStaysWithinTheDataRangeAndMovesTheList() throws Exception {
        // two cycles a day on days 2-16 of the two months before this one, one cycle now
        for (int months = -2; months < 0; months++) {
            for (int day = 2; day <= 16; day++) {
                storeCycle("w4", inMonth(months, day, 10), 3000, 30, 80);
                storeCycle("w4", inMonth(months, day, 14), 3000, 30, 80);
            }
        }
        storeCycle("w4", System.currentTimeMillis() - 1000, 3000, 30, 80);
        CapacityFragment fragment = loaded("w4");
        lib3c_calendar calendar = fragment.calendarView;
        ListView list = list(fragment);
        assertEquals(61, list.getAdapter().getCount());
        String now = month(Calendar.getInstance());
        assertEquals(now, month(calendar.getCurrentPageDate()));
        // no month after today
        press(calendar.nextButton);
        assertEquals(now, month(calendar.getCurrentPageDate()));
        // back to the oldest cycle's month, not before
        press(calendar.previousButton);
        assertEquals(month(day(inMonth(-1, 1, 12))), month(calendar.getCurrentPageDate()));
        assertEquals(0, list.getFirstVisiblePosition());
        press(calendar.previousButton);
        assertEquals(month(day(inMonth(-2, 1, 12))), month(calendar.getCurrentPageDate()));
        // the list shows the newest cycle of the month
        assertEquals(31, list.getFirstVisiblePosition());
        // The month two back holds the oldest cycle, so previous stays on it.
        press(calendar.previousButton);
        assertEquals(month(day(inMonth(-2, 1, 12))), month(calendar.getCurrentPageDate()));
        press(calendar.nextButton);
        assertEquals(month(day(inMonth(-1, 1, 12))), month(calendar.getCurrentPageDate()));
        // Position 1 holds the newest cycle of last month, just after the current one.
        assertEquals(1, list.getFirstVisiblePosition());
    }

    @Test
    public void calendarIsHiddenAndShownAgain() throws Exception {
        storeCycle("w5", System.currentTimeMillis() - DAY, 3000, 30, 80);
        CapacityFragment fragment = loaded("w5");
        watch_tabs activity = (watch_tabs) fragment.getActivity();
        assertEquals(View.VISIBLE, fragment.calendarView.getVisibility());
        // The toggle both hides the calendar and writes show_calendar 0, which is read through
        // intPref with default 1.
        shadowOf(activity).clickMenuItem(R.id.menu_histo);
        assertEquals(View.GONE, fragment.calendarView.getVisibility());
        assertEquals(0, AppState.intPref(1, "show_calendar"));
        // the next screen starts without it
        CapacityFragment next = loaded("w5");
        assertEquals(View.GONE, next.calendarView.getVisibility());
        shadowOf((watch_tabs) next.getActivity()).clickMenuItem(R.id.menu_histo);
        assertEquals(View.VISIBLE, next.calendarView.getVisibility());
        assertEquals(1, AppState.intPref(1, "show_calendar"));
    }

    @Test
    public void optionsMenuRenamesTheToggleWhileTheCalendarShows() throws Exception {
        storeCycle("w6", System.currentTimeMillis() - DAY, 3000, 30, 80);
        CapacityFragment fragment = loaded("w6");
        watch_tabs activity = (watch_tabs) fragment.getActivity();
        // While the calendar shows, the toggle carries text_historical. Once the calendar is
        // hidden it has the menu_histo title.
        MenuItem item = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_histo);
        assertEquals(activity.getString(R.string.text_historical), item.getTitle().toString());
        assertNotNull(item.getIcon());
        // hidden: the menu's own title
        shadowOf(activity).clickMenuItem(R.id.menu_histo);
        settle();
        item = shadowOf(activity).getOptionsMenu().findItem(R.id.menu_histo);
        assertEquals(activity.getString(R.string.menu_histo), item.getTitle().toString());

        // landscape always shows the calendar, without the toggle
        RuntimeEnvironment.setQualifiers("+land");
        CapacityFragment land = loaded("w6");
        assertEquals(View.VISIBLE, land.calendarView.getVisibility());
        assertNull(shadowOf((watch_tabs) land.getActivity()).getOptionsMenu().findItem(R.id.menu_histo));
    }

    @Test
    public void contextMenuDeletesTheCycleAfterConfirmation() throws Exception {
        long now = System.currentTimeMillis();
        storeCycle("w7", now - DAY, 3000, 30, 80);
        storeCycle("w7", now - 2 * DAY, 2900, 30, 80);
        storeCycle("w7", now - 3 * DAY, 2800, 30, 80);
        CapacityFragment fragment = loaded("w7");
        ListView list = list(fragment);
        watch_tabs activity = (watch_tabs) fragment.getActivity();
        // With three cycles, all three rows are laid out as children of the list.
        assertEquals(3, list.getChildCount());
        // The long click on row 1, the 2900 mAh cycle, opens the context menu.
        assertTrue(list.getChildAt(1).performLongClick());
        // The context menu is read from the window's mContextMenu field by reflection and run by
        // item id.
        Menu menu = ReflectionHelpers.getField(activity.getWindow(), "mContextMenu");
        assertTrue(menu.performIdentifierAction(R.id.menu_delete, 0));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Nothing is deleted until the positive button of the confirmation dialog is clicked.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The deletion completes asynchronously. The poll waits until both the store and the list
        // have lost the row.
        assertTrue(stepUntil(() -> storedCycles("w7") == 2 && list(fragment).getAdapter().getCount() == 2));
        assertEquals(3000, ((BatteryCycle) list(fragment).getAdapter().getItem(0)).mah);
        assertEquals(2800, ((BatteryCycle) list(fragment).getAdapter().getItem(1)).mah);
    }

    @Test
    public void watchWithoutHistoryShowsItsCapacityAndNoHistory() throws Exception {
        // The state's rate fields are 0 and its capacity is 410, and this node has no history or
        // stored cycles.
        watchState("w8", "40|3850|-250|31.5|0|0|0|0|0|0|0|410");
        CapacityFragment fragment = loaded("w8");
        assertEquals("410 mAh", text(fragment, R.id.stored_capacity));
        assertEquals(View.VISIBLE, fragment.rootView.findViewById(R.id.tv_no_history).getVisibility());
        assertEquals(View.GONE, list(fragment).getVisibility());
        assertEquals(View.GONE, fragment.calendarView.getVisibility());
        // With no cycles the average is 0, and its percentage and count are 0 too.
        assertEquals("0 mAh - 0% (x0)", text(fragment, R.id.total_capacity));
        assertEquals("n/a", text(fragment, R.id.average_capacity));
        // no live rate, no stored rates
        assertEquals("n/a", text(fragment, R.id.charge_time));
        assertEquals("n/a", text(fragment, R.id.screen_off_time));
    }

    @Test
    public void eachWatchIsAnalysedFromItsOwnHistory() throws Exception {
        long start = System.currentTimeMillis() - DAY;
        // wa: 3 × 1800 mA × 600 s = 900 mAh over 30 points, which is 3000 mAh. wb starts an hour
        // later, so the two histories do not overlap in time.
        history("wa", start, new int[][] { { 0, 40, 0, -200 }, { 10, 50, 1, 1800 }, { 20, 60, 1, 1800 }, { 30, 70, 1, 1800 }, { 40, 70, 0, -200 } });
        history("wb", start + HOUR, new int[][] { { 0, 20, 0, -100 }, { 10, 40, 1, 900 }, { 20, 60, 1, 900 }, { 30, 60, 0, -100 } });
        ActivityController<watch_tabs> controller = open("wa", "wa");
        CapacityFragment first = loaded(controller);
        assertEquals(3000, ((BatteryCycle) first.history.get(0)).mah);
        // The first activity is destroyed before the second opens, so the second fragment cannot
        // reuse the first watch's loaded history.
        controller.pause().stop().destroy();

        CapacityFragment second = loaded("wb");
        // 2 x 600 s at 900 mA for 40 points
        assertEquals(1, second.history.size());
        // 2 × 900 mA × 600 s / 3600 = 300 mAh for 20 → 60 %, or 40 points: 300 × 100 / 40 = 750
        // mAh.
        assertEquals(750, ((BatteryCycle) second.history.get(0)).mah);
        // no state from this watch: the default capacity, and no times without its percent
        assertEquals("500 mAh", text(second, R.id.stored_capacity));
        assertEquals("n/a", text(second, R.id.charge_time));
        // Each node's store keeps only its own analysed cycle.
        assertEquals(1, storedCycles("wa"));
        assertEquals(1, storedCycles("wb"));
    }
}
