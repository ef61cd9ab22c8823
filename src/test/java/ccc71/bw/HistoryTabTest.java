/*
 * Tests the history tab of a watch, WatchHistoryFragment hosted in battery_tabs, under
 * Robolectric. FakeWatch registers as a WearableLink node handler and logs every path and payload
 * the app sends. It answers a state request with its current state, and a history request with the
 * rows newer than the requested time followed by "end". Tests open battery_tabs on a node's tab
 * and wait with idleUntil for the download and graph. They then check texts, stored database rows,
 * the last_loaded_<node> marker, graph drawing and gestures, the history list and menus. tearDown
 * waits for HueTask work to end before resetting the static link, shortcut and current state.
 */
package ccc71.bw;

import static ccc71.bw.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import app.support.AppState;
import app.support.BatteryHistoryDatabase;
import app.support.BatteryRecord;
import app.support.FragmentEntry;
import app.support.GraphMarker;
import app.support.GraphMode;
import app.support.HueTask;
import app.support.PrefsEditor;
import app.support.SupportFileWriter;
import app.support.WatchHistoryFragment;

import ccc71.bw.activities.battery_tabs;
import ccc71.bw.activities.watch_tabs;

import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableLink;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib3c.app.battery.widgets.ccc71_ge_view;
import lib3c.app.battery.widgets.ccc71_graph_view;
import lib3c.app.battery.widgets.ccc71_history_row;
import lib3c.app.battery.widgets.ccc71_history_text_row;
import lib3c.app.battery.widgets.ccc71_history_view;
import lib3c.app.battery.widgets.ccc71_scale_view;
import lib3c.ui.lib3c_app_settings;
import lib3c.ui.settings.lib3c_shortcut_service;

/**
 * The history tab of a watch (WatchHistoryFragment in battery_tabs): live state, history download,
 * graphs, history list, latest current and the capacity menu, against a stand-in watch.
 */
@RunWith(RobolectricTestRunner.class)
public class HistoryTabTest {
    private static final long HOUR = 3600000L;

    /** A stand-in watch: records what the app sends and answers state and history requests. */
    static final class FakeWatch implements WearableLink.NodeHandler {
        final String id;
        final List<String> received = Collections.synchronizedList(new ArrayList<String>());
        /**
         * While state is null, state requests go unanswered, so tests that never set it see no
         * live values.
         */
        volatile String state;
        final List<String> rows = Collections.synchronizedList(new ArrayList<String>());

        FakeWatch(String id, String name) {
            this.id = id;
            // Connecting with this as the handler routes every message sent to the node into
            // onMessage.
            WearableLink.connect(id, name, this, "battery-data");
        }

        @Override
        public void onMessage(Node node, String path, byte[] data) {
            // A null payload is logged as an empty string, so requests() still finds the path.
            String payload = data == null ? "" : new String(data, StandardCharsets.UTF_8);
            received.add(path + " " + payload);
            if (path.equals("/ccc-bw-state") && state != null) {
                WearableLink.send(id, path, state.getBytes(StandardCharsets.UTF_8));
            }
            else if (path.equals("/ccc-bw-history")) {
                // only the rows after the time asked for
                long after = Long.parseLong(payload);
                synchronized (rows) {
                    for (String row : rows) {
                        if (Long.parseLong(row.substring(0, row.indexOf('|'))) > after)
                            WearableLink.send(id, path, row.getBytes(StandardCharsets.UTF_8));
                    }
                }
                // "end" closes every history answer, even one with no rows.
                WearableLink.send(id, path, "end".getBytes(StandardCharsets.UTF_8));
            }
        }

        List<String> requests(String path) {
            // Returns the payloads of one path in arrival order. For example, "/ccc-bw-state -1"
            // yields "-1".
            List<String> list = new ArrayList<>();
            synchronized (received) {
                for (String message : received) {
                    if (message.startsWith(path + " "))
                        list.add(message.substring(path.length() + 1));
                }
            }
            return list;
        }
    }

    /**
     * openTab sets this, and tab(), menu() and the tests reuse it.
     */
    private battery_tabs activity;

    @Before
    public void setUp() {
        // the preference store is static: start from this test's application
        AppState.prefStore = null;
    }

    @After
    public void tearDown() throws Exception {
        // the tasks still running end in this test
        idleUntil(() -> HueTask.serialExecutor.active == 0 && HueTask.parallelExecutor.active == 0);
        WearableLink.reset();
        lib3c_shortcut_service.shortcutState = -1;
        WatchHistoryFragment.latestMa = null;
    }


    private static String row(long time, int percent, float temperature, int ma, int mv, String plug) {
        // Fields: time|percent|plugged|temperature|mA|mV|usb|ac|wireless. Any non-empty plug gives
        // plugged 1, and the three flags print as true or false. For example, row(t, 76, 31.7f,
        // -250, 3850, "") gives "t|76|0|31.7|-250|3850|false|false|false".
        return time + "|" + percent + "|" + (plug.isEmpty() ? 0 : 1) + "|" + temperature + "|" + ma + "|" + mv + "|"
                + plug.equals("usb") + "|" + plug.equals("ac") + "|" + plug.equals("wireless");
    }

    /** 49 hourly rows over two days, plugged on usb from 30 to 20 hours ago. */
    private static void twoDays(FakeWatch watch) {
        // Dropping the milliseconds keeps every row on a whole second. i runs from 0 to 48: 49
        // rows, one hour apart, ending now.
        long base = System.currentTimeMillis() / 1000 * 1000 - 48 * HOUR;
        for (int i = 0; i <= 48; i++) {
            // Rows 18 to 28 are plugged: 48 − 18 = 30 and 48 − 28 = 20 hours ago.
            boolean plugged = i >= 18 && i <= 28;
            // The level falls from 90 to 73, rises by 2 a row from 72 to 92 while plugged, then
            // falls by 1 to 72 at the newest row, which follows 73. The current is 500 mA plugged
            // and −200 − i otherwise, and the voltage is 3700 + 4 × level.
            int level = i < 18 ? 90 - i : (plugged ? 72 + (i - 18) * 2 : 92 - (i - 28));
            watch.rows.add(row(base + i * HOUR, level, 30 + i / 10f, plugged ? 500 : -200 - i, 3700 + level * 4, plugged ? "usb" : ""));
        }
    }

    private static void putPrefs(Object... keyValues) {
        PrefsEditor editor = AppState.editor();
        // Arguments come in key, value pairs. Booleans and Integers use typed setters, and any
        // other value is cast to String, which throws on another type.
        for (int i = 0; i < keyValues.length; i += 2) {
            String key = (String) keyValues[i];
            Object value = keyValues[i + 1];
            if (value instanceof Boolean)
                editor.putBoolean(key, (Boolean) value);
            else if (value instanceof Integer)
                editor.putInt(key, (Integer) value);
            else
                editor.setString(key, (String) value);
        }
        AppState.applyEditor(editor);
    }

    /** Opens battery_tabs on the tab of the watch, as a notification of that watch does. */
    private WatchHistoryFragment openTab(String nodeId) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The ccc71.at.batt_id extra selects the node's tab, as a notification of that watch does.
        Intent intent = new Intent(app, battery_tabs.class).putExtra("ccc71.at.batt_id", nodeId);
        activity = Robolectric.buildActivity(battery_tabs.class, intent).setup().get();
        assertTrue(idleUntil(() -> tab(nodeId) != null && tab(nodeId).rootView != null));
        // the pager shows the selected tab half a second after it is set up
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        WatchHistoryFragment tab = tab(nodeId);
        // Only the active tab polls and listens, so the returned tab is checked to be active.
        assertTrue(tab.active);
        return tab;
    }

    private WatchHistoryFragment tab(String nodeId) {
        // Watch tabs are titled with their node id. Returns null when no tab has that id.
        for (Object entry : activity.tabs) {
            if (nodeId.equals(((FragmentEntry) entry).title))
                return (WatchHistoryFragment) ((FragmentEntry) entry).host;
        }
        return null;
    }

    private static String text(WatchHistoryFragment tab, int id) {
        return ((TextView) tab.rootView.findViewById(id)).getText().toString();
    }

    private static String describe(WatchHistoryFragment tab, FakeWatch watch) {
        // Builds the failure message of waitHistory: what the watch received, the history size,
        // the graph, the tasks and the download marker of n1.
        return "sent " + watch.received + " history " + (tab.history == null ? null : tab.history.size()) + " graph " + tab.graphView + " tasks " + tab.tasks + " last " + AppState.longPref("last_loaded_n1");
    }

    private static void waitHistory(WatchHistoryFragment tab, FakeWatch watch, int n) throws Exception {
        boolean ok = idleUntil(() -> historyShown(tab, n));
        assertTrue(describe(tab, watch), ok);
    }

    private static boolean historyShown(WatchHistoryFragment tab, int size) {
        // A non-null graphView is also required, since the graph is built after the history
        // arrives.
        return tab.history != null && tab.history.size() == size && tab.graphView != null;
    }

    private static void layout(View view, int width, int height) {
        // Views built outside a window have no size. Exact measure specs and a layout at the
        // origin give them the width and height used by draw() and by the pixel coordinates below.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    private static Bitmap draw(View view) {
        // createBitmap throws on a zero width or height, so draw() needs a view that has been laid
        // out.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Pixels of the given colour (alpha ignored, small tolerance). */
    private static int count(Bitmap bitmap, int color) {
        return count(bitmap, color, 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }

    private static int count(Bitmap bitmap, int color, int left, int top, int right, int bottom) {
        int n = 0;
        // right and bottom are exclusive, like the bitmap's width and height in the full-image
        // overload.
        for (int x = left; x < right; x++) {
            for (int y = top; y < bottom; y++) {
                int pixel = bitmap.getPixel(x, y);
                if (Color.alpha(pixel) != 0 && Math.abs(Color.red(pixel) - Color.red(color)) < 12
                        && Math.abs(Color.green(pixel) - Color.green(color)) < 12 && Math.abs(Color.blue(pixel) - Color.blue(color)) < 12)
                    n++;
            }
        }
        return n;
    }

    private static MotionEvent touch(long down, int action, float... xy) {
        // xy holds x, y pairs, one per pointer, with pointer ids 0, 1, … in that order. Every
        // event of one gesture shares the down time, while its event time is the current uptime.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void liveStateShowsTheAnswerAndAsksEvery30sWhileShown() throws Exception {
        // Unit "1" shows Fahrenheit: 31.5 °C × 1.8 + 32 = 88.7 °F.
        putPrefs("temperature_unit", "1");
        FakeWatch watch = new FakeWatch("n1", "Watch 1");
        long now = System.currentTimeMillis();
        // 76 % discharging, 80 % one hour ago
        watch.state = "76|3850|-250|31.5|0|" + (now - HOUR) + "|80|-400|0|0|0";
        WatchHistoryFragment tab = openTab("n1");

        assertTrue(idleUntil(() -> "76%".equals(text(tab, R.id.tv_percent))));
        // The first state request carries −1, with no shortcut state yet.
        assertEquals("[-1]", watch.requests("/ccc-bw-state").toString());
        assertEquals("-250mA", text(tab, R.id.tv_ma));
        assertEquals("88.7°F", text(tab, R.id.tv_temp));
        assertEquals(R.drawable.batt_discharging, shadowOf(((ImageView) tab.rootView.findViewById(R.id.iv_battery)).getDrawable()).getCreatedFromResId());
        // 4 % in one hour, 76 % left: 19 h at the answer, plus 19 s for each second the answer took
        assertTrue(tab.remainingTime >= 19 * 3600 && tab.remainingTime <= 19 * 3600 + (System.currentTimeMillis() - now) * 19 / 1000 + 1);
        assertEquals(app.support.DateFormats.formatDuration(tab.remainingTime), text(tab, R.id.tv_remaining));
        assertTrue(text(tab, R.id.tv_remaining).startsWith("19h "));

        // 30 s later it asks again, now with the shortcut state; charging without a rate: no estimate
        putPrefs(activity.getString(R.string.PREFSKEY_NOTIFICATION_SHORTCUT), 0, activity.getString(R.string.PREFSKEY_SHORTCUT_NOTIFICATION_BATT), true);
        lib3c_shortcut_service.shortcutState = 3;
        watch.state = "76|3850|480|31.5|1|0|0|0|" + now + "|76|0";
        // After 29 s there is still one request. One more second makes the 30 s poll send the
        // second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertEquals(1, watch.requests("/ccc-bw-state").size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(idleUntil(() -> activity.getString(R.string.need_more_data).equals(text(tab, R.id.tv_remaining))));
        // The second request carries the shortcut state 3 set above.
        assertEquals("[-1, 3]", watch.requests("/ccc-bw-state").toString());
        assertEquals("480mA", text(tab, R.id.tv_ma));
        assertEquals(R.drawable.batt_charging, shadowOf(((ImageView) tab.rootView.findViewById(R.id.iv_battery)).getDrawable()).getCreatedFromResId());

        // leaving the tab stops the polling and the listening
        activity.selectTab("watches");
        assertTrue(idleUntil(() -> !tab.active));
        // 90 s of looper time, a real 100 ms and a final idle would let any late poll or
        // background answer land. The count still stays at 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(90));
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, watch.requests("/ccc-bw-state").size());
        WearableLink.send("n1", "/ccc-bw-state", "12|3850|-250|31.5|0|0|0|0|0|0|0".getBytes());
        shadowOf(Looper.getMainLooper()).idle();
        // The tab is no longer listening, so a state from its own node leaves 76% on screen.
        assertEquals("76%", text(tab, R.id.tv_percent));
    }

    @Test
    public void historyDownloadStoresTheRowsOfThisWatch() throws Exception {
        FakeWatch watch = new FakeWatch("n1", "Watch 1");
        // The whole-second t0 lets the stored dates and the marker be compared with t0 exactly.
        long t0 = System.currentTimeMillis() / 1000 * 1000 - 3 * HOUR;
        watch.rows.add(row(t0, 76, 31.7f, -250, 3850, ""));
        watch.rows.add(row(t0 + HOUR / 4, 75, 31.8f, 480, 3900, "usb"));
        watch.rows.add(row(t0 + HOUR / 2, 74, 32.0f, 900, 3950, "wireless"));
        watch.state = "74|3950|900|32.0|1|0|0|0|0|0|0";
        WatchHistoryFragment tab = openTab("n1");

        waitHistory(tab, watch, 3);
        // With nothing stored yet, the first history request asks from time 0.
        assertEquals("[0]", watch.requests("/ccc-bw-history").toString());
        // The marker holds the time of the newest downloaded row.
        assertEquals(t0 + HOUR / 2, AppState.longPref("last_loaded_n1"));
        BatteryHistoryDatabase db = new BatteryHistoryDatabase(activity, "n1");
        ArrayList<BatteryRecord> stored = db.loadHistory(0, 0, 0, true, false);
        db.close2();
        assertEquals(3, stored.size());
        BatteryRecord first = stored.get(0);
        assertEquals(t0, first.date.getTime());
        assertEquals(76, first.level);
        assertEquals(3850, first.voltage);
        assertEquals(31.7f, first.temperature, 0.001f);
        assertEquals(-250, first.current);
        assertEquals(0, first.plugged);
        // usb 2, wireless 4
        assertEquals(2, stored.get(1).plugged);
        assertEquals(480, stored.get(1).current);
        assertEquals(4, stored.get(2).plugged);
        assertEquals(t0 + HOUR / 2, ((BatteryRecord) tab.history.get(2)).date.getTime());

        // a new level: the next request asks for the rows after the newest stored one
        watch.rows.add(row(t0 + 3 * HOUR / 4, 73, 32.1f, 900, 3960, "wireless"));
        watch.state = "73|3960|900|32.1|1|0|0|0|0|0|0";
        // The 30 s poll gets the new state, and a new history download follows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitHistory(tab, watch, 4);
        assertEquals("[0, " + (t0 + HOUR / 2) + "]", watch.requests("/ccc-bw-history").toString());
        assertEquals(t0 + 3 * HOUR / 4, AppState.longPref("last_loaded_n1"));
    }

    @Test
    public void malformedRowsAndOtherNodesAreNotStored() throws Exception {
        FakeWatch watch = new FakeWatch("n1", "Watch 1");
        long t0 = System.currentTimeMillis() / 1000 * 1000 - HOUR;
        watch.rows.add(row(t0, 60, 30f, -200, 3800, ""));
        watch.rows.add(row(t0 + HOUR / 2, 59, 30f, -200, 3800, ""));
        watch.state = "59|3800|-200|30.0|0|0|0|0|0|0|0";
        WatchHistoryFragment tab = openTab("n1");
        waitHistory(tab, watch, 2);
        // Sets latestMa from this watch before the other node's messages arrive.
        WearableLink.send("n1", "/ccc-bw-ma", "-200".getBytes());
        shadowOf(Looper.getMainLooper()).idle();

        // another node: its state, rows and current are not this watch's
        WearableLink.send("n9", "/ccc-bw-state", "12|3500|-900|40.0|0|0|0|0|0|0|0".getBytes());
        WearableLink.send("n9", "/ccc-bw-history", row(t0 + HOUR, 12, 40f, -900, 3500, "").getBytes());
        WearableLink.send("n9", "/ccc-bw-ma", "-900".getBytes());
        // malformed rows from the watch
        WearableLink.send("n1", "/ccc-bw-history", "garbage".getBytes());
        // This row has a time but only four fields.
        WearableLink.send("n1", "/ccc-bw-history", (t0 + HOUR + "|11|0|30.0").getBytes());
        WearableLink.send("n1", "/ccc-bw-history", "end".getBytes());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("59%", text(tab, R.id.tv_percent));
        // The current from n9 is ignored, so latestMa keeps this watch's −200.
        assertEquals("-200", WatchHistoryFragment.latestMa);
        BatteryHistoryDatabase db = new BatteryHistoryDatabase(activity, "n1");
        assertEquals(2, db.loadHistory(0, 0, 0, true, false).size());
        db.close2();
        // a row without a time clears the marker: the next request falls back to the newest stored row
        assertEquals(0L, AppState.longPref("last_loaded_n1"));
        WearableLink.send("n1", "/ccc-bw-state", "58|3800|-200|30.0|0|0|0|0|0|0|0".getBytes());
        // The new state starts a download. It asks from the newest stored row, t0 + HOUR / 2,
        // because the marker is 0.
        assertTrue(idleUntil(() -> watch.requests("/ccc-bw-history").size() == 2));
        assertEquals(String.valueOf(t0 + HOUR / 2), watch.requests("/ccc-bw-history").get(1));
    }

    @Test
    public void twoWatchesKeepTheirOwnHistory() throws Exception {
        FakeWatch one = new FakeWatch("n1", "Watch 1");
        FakeWatch two = new FakeWatch("n2", "Watch 2");
        long t0 = System.currentTimeMillis() / 1000 * 1000 - HOUR;
        // n1's rows are a minute apart and n2's 90 s apart, with different levels, so a mixed-up
        // history would show wrong levels or sizes.
        for (int i = 0; i < 3; i++)
            one.rows.add(row(t0 + i * 60000L, 70 - i, 30f, -100, 3800, ""));
        for (int i = 0; i < 2; i++)
            two.rows.add(row(t0 + i * 90000L, 40 - i, 35f, -300, 3600, ""));
        WatchHistoryFragment first = openTab("n1");
        waitHistory(first, one, 3);

        activity.selectTab("n2");
        WatchHistoryFragment second = tab("n2");
        // Selecting n2 makes it active, and it downloads its own history from 0.
        assertTrue(idleUntil(() -> second.active && historyShown(second, 2)));
        assertEquals("[0]", two.requests("/ccc-bw-history").toString());
        assertEquals(40, ((BatteryRecord) second.history.get(0)).level);
        assertEquals(39, ((BatteryRecord) second.history.get(1)).level);
        assertEquals(70, ((BatteryRecord) first.history.get(0)).level);
        assertEquals(68, ((BatteryRecord) first.history.get(2)).level);
        // Switching tabs leaves the first tab inactive.
        assertFalse(first.active);
    }

    @Test
    public void aTabAddedLaterShowsAndOneWithoutAWatchIgnoresMessages() throws Exception {
        FakeWatch watch = new FakeWatch("n1", "Watch 1");
        watch.state = "59|3800|-200|30.0|0|0|0|0|0|0|0";
        WatchHistoryFragment first = openTab("n1");
        assertTrue(idleUntil(() -> "59%".equals(text(first, R.id.tv_percent))));

        // a tab added once the pager is up, given no watch
        activity.addTab("later", "Later", WatchHistoryFragment.class, null);
        activity.selectTab("later");
        WatchHistoryFragment later = tab("later");
        assertTrue(idleUntil(() -> later.active && later.rootView != null));
        // The adapter counts the watches tab, n1 and the added tab.
        assertEquals(3, activity.pager.getAdapter().getCount());
        WearableLink.send("n1", "/ccc-bw-state", "12|3850|-250|31.5|0|0|0|0|0|0|0".getBytes());
        shadowOf(Looper.getMainLooper()).idle();
        // The added tab has no node, so n1's state leaves its percent empty.
        assertEquals("", text(later, R.id.tv_percent));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void graphDrawsEachTypeAndATapSkipsHiddenTypes() throws Exception {
        putPrefs(string(R.string.PREFSKEY_HIDE_TEMP), true);
        FakeWatch watch = new FakeWatch("n1", "Watch 1");
        twoDays(watch);
        WatchHistoryFragment tab = openTab("n1");
        waitHistory(tab, watch, 49);
        ccc71_graph_view graph = tab.graphView;
        layout(graph, 320, 160);

        // Taps cycle through graph types 0 → 1 → 3 → 4 → 5 → 0. Type 2 is skipped while
        // PREFSKEY_HIDE_TEMP is set.
        int[] expected = { 1, 3, 4, 5, 0 };
        int color = AppState.getGraphColor();
        List<Bitmap> drawn = new ArrayList<>();
        // Six draws: the level graph at first, then the picture after each of the five taps. The
        // last tap returns to type 0.
        for (int i = 0; i <= expected.length; i++) {
            int type = i == 0 ? 0 : expected[i - 1];
            assertEquals(GraphMode.values()[type], graph.graphType);
            assertEquals(activity.getString(AppState.graphTitles[type]), graph.title);
            Bitmap bitmap = draw(graph);
            // the stored history is drawn in the graph colour
            assertTrue("type " + type, count(bitmap, color) > 1000);
            // and the dates of the span below it
            assertTrue("type " + type, count(bitmap, ccc71_graph_view.textColor, graph.left + 2, 140, graph.left + 60, 160) > 10);
            drawn.add(bitmap);
            if (i == expected.length)
                break;
            // a tap: the next type not hidden
            long down = SystemClock.uptimeMillis();
            // A down and an up at the same point make a tap, which advances the type and stores it
            // in PREFSKEY_SHOW_GRAPH1.
            graph.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 150, 60));
            graph.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, 150, 60));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(String.valueOf(expected[i]), AppState.getPrefs().getString(activity.getString(R.string.PREFSKEY_SHOW_GRAPH1), null));
        }
        // Each type draws a different picture.
        for (int i = 1; i < 5; i++)
            assertFalse("type " + expected[i - 1], drawn.get(i).sameAs(drawn.get(i - 1)));
        // back to the level: the same picture as at first
        assertTrue(drawn.get(5).sameAs(drawn.get(0)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void graphDrawsHistoryInsideTheWindowWithMarkers() {
        ccc71_graph_view graph = new ccc71_graph_view(RuntimeEnvironment.getApplication());
        graph.setThemeColor(false);
        // a falling day, all inside the 5 days shown at zoom 1, anchored at now
        ArrayList<BatteryRecord> history = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (int i = 0; i < 24; i++) {
            // Hourly records from 24 h ago to 1 h ago, levels 90 down to 67.
            BatteryRecord record = new BatteryRecord(new Date(now - (24 - i) * HOUR));
            record.level = 90 - i;
            history.add(record);
        }
        graph.setData(GraphMode.Percent, history, "Level", new Date(now));
        layout(graph, 320, 160);
        assertTrue(count(draw(graph), graph.lowerColor) > 20);
        // A default marker must not stop the history from being drawn.
        graph.setMarkers(new GraphMarker[] { new GraphMarker() });
        assertTrue(count(draw(graph), graph.lowerColor) > 20);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void twelveHourGridFallsOnMidnightAndNoon() {
        ccc71_graph_view graph = new ccc71_graph_view(RuntimeEnvironment.getApplication());
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        ArrayList<BatteryRecord> history = new ArrayList<>();
        history.add(new BatteryRecord(new Date(midnight.getTimeInMillis() - HOUR)));
        graph.setData(GraphMode.Percent, history, "Level", midnight.getTime());
        // 570 px for 120 hours: 4.75 px per hour, 57 px per 12 hours
        layout(graph, 570 + graph.left + graph.padding, 160);
        Bitmap bitmap = draw(graph);
        // the line of the previous midnight, 24 hours left of the right edge
        int x = graph.right - 114;
        // A 3 px column around x, inside the top and bottom edges. More than half the plot height
        // must be in the day line colour.
        assertTrue(count(bitmap, AppState.dayLineColor, x - 1, graph.top + 2, x + 2, graph.bottom - 2) > (graph.bottom - graph.top) / 2);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    @Test
    public void graphMenuSetsTheSpan() throws Exception {
        FakeWatch watch = new FakeWatch("n1", "Watch 1");
        twoDays(watch);
        WatchHistoryFragment tab = openTab("n1");
        waitHistory(tab, watch, 49);
        ccc71_graph_view graph = tab.graphView;
        // 10 is the zoom the tab shows after loading. 432000 s is 120 h, and each view's zoom is
        // 432000 divided by its span in seconds.
        assertEquals(10f, graph.zoomFactor, 0f);

        // unplugged 20 hours ago: 432000 / 72000 s
        menu(R.id.menu_graph_view_since_unplugged);
        // Unplugged 20 h ago: 432000 / 72000 = 6. Since-unplugged is stored as graphSinceView 1.
        assertTrue(idleUntil(() -> graph.zoomFactor == 6f));
        assertEquals(1, AppState.getPrefs().getInt("graphSinceView", 0));
        // plugged after the record 31 hours ago
        menu(R.id.menu_graph_view_since_plugged);
        // 31 h = 111600 s, and 432000 / 111600 ≈ 3.87. The since views reset the shift to 0.
        assertTrue(idleUntil(() -> Math.abs(graph.zoomFactor - 432000f / (31 * 3600)) < 0.001f));
        assertEquals(2, AppState.getPrefs().getInt("graphSinceView", 0));
        assertEquals(0f, graph.shift, 0f);

        // Today is a fixed zoom of 5, applied at once. It is stored in graphZoom, and it sets
        // graphSinceView back to 0.
        menu(R.id.menu_graph_view_today);
        assertEquals(5f, graph.zoomFactor, 0f);
        assertEquals(5f, AppState.getPrefs().getFloat("graphZoom", 0), 0f);
        assertEquals(0, AppState.getPrefs().getInt("graphSinceView", -1));
        menu(R.id.menu_graph_view_since_plugged);
        assertTrue(idleUntil(() -> Math.abs(graph.zoomFactor - 432000f / (31 * 3600)) < 0.001f));
        // Two days is zoom 2.5, also stored.
        menu(R.id.menu_graph_view_two_days);
        assertEquals(2.5f, graph.zoomFactor, 0f);
        assertEquals(2.5f, AppState.getPrefs().getFloat("graphZoom", 0), 0f);
    }

    private void menu(int id) {
        // The item is passed as a context menu selection, and the idle runs what it posts.
        activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dragScrollsAndPinchZoomsTheGraph() throws Exception {
        FakeWatch watch = new FakeWatch("n1", "Watch 1");
        twoDays(watch);
        WatchHistoryFragment tab = openTab("n1");
        waitHistory(tab, watch, 49);
        ccc71_graph_view graph = tab.graphView;
        layout(graph, 320, 160);
        assertEquals(0f, graph.shift, 0f);

        // drag right: older records
        long down = SystemClock.uptimeMillis();
        graph.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 100, 60));
        // The shift of 100 equals the move from 130 to 230 that follows the first move.
        graph.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 130, 60));
        graph.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 230, 60));
        graph.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, 230, 60));
        assertEquals(100f, graph.shift, 0.01f);
        // drag left past the newest record: back at the end
        down = SystemClock.uptimeMillis();
        graph.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 250, 60));
        graph.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 220, 60));
        // Dragging left further than the current shift stops at 0, the newest record.
        graph.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 60, 60));
        graph.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, 60, 60));
        assertEquals(0f, graph.shift, 0f);

        // pinch out: zoom in
        int half = android.view.ViewConfiguration.get(activity).getScaledMinimumScalingSpan() / 2 + 20;
        down = SystemClock.uptimeMillis();
        graph.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, 160 - half, 60));
        graph.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160 - half, 60, 160 + half, 60));
        // Each step moves both fingers 20 px outward. tick() advances the clock so the moves do
        // not share one event time.
        for (int step = 1; step <= 4; step++) {
            tick();
            graph.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 160 - half - 20 * step, 60, 160 + half + 20 * step, 60));
        }
        float zoomed = graph.zoomFactor;
        assertTrue("zoom " + zoomed, zoomed > 11f);
        // pinch in: zoom out
        for (int step = 3; step >= 0; step--) {
            tick();
            graph.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, 160 - half - 20 * step, 60, 160 + half + 20 * step, 60));
        }
        graph.dispatchTouchEvent(touch(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 160 - half, 60, 160 + half, 60));
        graph.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, 160 - half, 60));
        assertTrue("zoom " + graph.zoomFactor, graph.zoomFactor < zoomed);
    }

    /** Lets the frames (layout) and the short delays run. */
    private static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Moves the clock a little between touch events. */
    private static void tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void historyListTogglesUnitsHighlightsTheGraphAndShowsEstimates() throws Exception {
        FakeWatch watch = new FakeWatch("n1", "Watch 1");
        twoDays(watch);
        long now = System.currentTimeMillis();
        watch.state = "72|3988|-248|34.8|0|" + (now - HOUR) + "|74|-400|0|0|0";
        WatchHistoryFragment tab = openTab("n1");
        waitHistory(tab, watch, 49);
        ccc71_history_view list = tab.rootView.findViewById(R.id.hv_history);
        // The list fills from its own loader after the history arrives.
        assertTrue(idleUntil(() -> list.getAdapter().getCount() > 0));
        // the list is laid out and, 250 ms later, its rows highlighted on the graph
        settle();
        assertTrue(list.getChildCount() > 1);

        // newest first, with %/h (prefer_ma unset)
        ccc71_history_row header = tab.rootView.findViewById(R.id.bmw_history_headers);
        // Header child 2 names the unit of the rate column: %/h while prefer_ma is unset.
        assertEquals("%/h", ((ccc71_scale_view) header.findViewById(2)).getText());
        // The history is oldest first, so its item 48 is the list's row 0.
        BatteryRecord newest = (BatteryRecord) tab.history.get(48);
        assertEquals(newest.date, ((BatteryRecord) list.getItemAtPosition(0)).date);
        ccc71_history_row row = (ccc71_history_row) list.getChildAt(0);
        ccc71_scale_view maCell = row.findViewById(R.id.hv_ma);
        // 73 % to 72 % in the last hour, 34.7 to 34.8 °C averaged
        assertEquals("-1", maCell.getText());
        assertEquals("72", ((ccc71_scale_view) row.findViewById(R.id.hv_percent)).getText());
        // 3700 + 4 × 72 = 3988 mV.
        assertEquals("3988", ((ccc71_scale_view) row.findViewById(R.id.hv_mv)).getText());
        assertEquals("34.7", ((ccc71_scale_view) row.findViewById(R.id.hv_temp)).getText());
        // the scale view draws its value
        ccc71_scale_view percentCell = row.findViewById(R.id.hv_percent);
        assertTrue(percentCell.getWidth() > 0);
        // The drawn cell must contain more than 10 pixels of its own colour.
        assertTrue(count(draw(percentCell), percentCell.color) > 10);

        // tap the cell: mA, kept in prefer_ma
        maCell.performClick();
        assertTrue(AppState.getPrefs().getBoolean("prefer_ma", false));
        // Settles inside the poll so the list rebuilds its rows before each check.
        assertTrue(idleUntil(() -> {
            settle();
            ccc71_scale_view cell = list.getChildAt(0).findViewById(R.id.hv_ma);
            return "-248".equals(cell.getText());
        }));
        assertEquals("mA", ((ccc71_scale_view) header.findViewById(2)).getText());
        ((ccc71_history_row) list.getChildAt(0)).findViewById(R.id.hv_ma).performClick();
        assertFalse(AppState.getPrefs().getBoolean("prefer_ma", true));
        assertEquals("%/h", ((ccc71_scale_view) header.findViewById(2)).getText());

        // the visible rows are highlighted on the graph, and follow the list scroll
        ccc71_graph_view graph = tab.graphView;
        settle();
        long[] range = list.getViewRange();
        assertNotEquals(0L, range[0]);
        assertEquals(range[0], graph.highlightStart);
        assertEquals(range[1], graph.highlightEnd);
        list.setSelection(20);
        settle();
        long[] scrolled = list.getViewRange();
        assertNotEquals(range[1], scrolled[1]);
        assertEquals(scrolled[0], graph.highlightStart);
        assertEquals(scrolled[1], graph.highlightEnd);
        // After setSelection(20), the end of the highlighted range is the time of the record at
        // position 20.
        assertEquals(((BatteryRecord) list.getItemAtPosition(20)).date.getTime(), scrolled[1]);

        // the estimate: 2 % in one hour from 74 %, 72 % left
        ccc71_ge_view estimate = tab.rootView.findViewById(R.id.ge_estimate);
        // The estimate starts at the state's earlier time, one hour ago.
        assertEquals(now - HOUR, estimate.startTime);
        assertEquals(Color.GREEN, estimate.estimates[0][0]);
        assertEquals(tab.remainingTime, estimate.estimates[0][1]);
        // 36 h at the answer, plus 36 s for each second the answer took
        assertTrue(estimate.estimates[0][1] >= 36 * 3600 && estimate.estimates[0][1] <= 36 * 3600 + (System.currentTimeMillis() - now) * 36 / 1000 + 1);
        assertEquals(72, estimate.batteryLevel);
        assertEquals(0, estimate.batteryDirection);
        layout(estimate, 320, 100);
        assertTrue(count(draw(estimate), Color.GREEN) > 20);
    }

    @Test
    public void fullHistoryToggledWhileTheListLoadsAndColoredCells() throws Exception {
        FakeWatch watch = new FakeWatch("n1", "Watch 1");
        twoDays(watch);
        WatchHistoryFragment tab = openTab("n1");
        waitHistory(tab, watch, 49);
        ccc71_history_view list = tab.rootView.findViewById(R.id.hv_history);
        assertTrue(idleUntil(() -> HueTask.serialExecutor.active == 0 && list.getAdapter().getCount() > 0));
        // the loader waits behind another task: the new list is still empty
        CountDownLatch held = new CountDownLatch(1);
        new HueTask() {
            @Override
            public void doInBackground(Object[] params) {
                try { held.await(); } catch (InterruptedException ignored) { }
            }
        }.execute();
        // finally releases the latch even if a call throws, so the executor and tearDown do not
        // wait forever.
        try {
            list.setHistoryData(tab.history, false);
            list.setFullHistory(true);
        } finally {
            held.countDown();
        }
        assertTrue(idleUntil(() -> HueTask.serialExecutor.active == 0));
        assertTrue(list.fullHistory);
        // each record once, though two loaders were queued
        assertEquals(49, list.getAdapter().getCount());

        // an "@color@text" cell in an unsigned ARGB colour
        list.setText("Cycle|@4294901760@80%|12 h|0");
        settle();
        ccc71_history_row row = (ccc71_history_row) list.getChildAt(0);
        // Child 1 is the cell of the second '|' field.
        assertEquals(0xFFFF0000, ((ccc71_scale_view) row.getChildAt(1)).color);
        ccc71_history_text_row textRow = new ccc71_history_text_row(activity);
        textRow.setText(false, "Cycle|@4294901760@80%|12 h|0");
        assertEquals(0xFFFF0000, ((ccc71_scale_view) textRow.getChildAt(1)).color);
    }

    @Test
    public void historyListKeepsAForcedFirstRecordAndTheNewestRun() throws Exception {
        ccc71_history_view list = new ccc71_history_view(RuntimeEnvironment.getApplication());
        // A fixed time keeps the records identical on every run.
        long t0 = 1700000000000L;
        ArrayList<BatteryRecord> records = new ArrayList<>();
        for (int i = 0; i < 4; i++)
            records.add(new BatteryRecord(t0 + i * HOUR, i == 0 ? 80 : 79, 3800, 30f, -200, (byte) 0, false, 0, 0, 0));
        // the first record follows a gap
        records.get(0).forced = true;
        list.setHistoryData(records, true, new GraphMarker[0]);
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 4));
        // summary: the last three share their level, one run that ends with the newest record
        list.setHistoryData(records, false, new GraphMarker[0]);
        assertTrue(idleUntil(() -> list.getAdapter().getCount() == 3));
        // The summary's first row is the newest record, 79 at t0 + 3 h.
        assertEquals(t0 + 3 * HOUR, ((BatteryRecord) list.getItemAtPosition(0)).date.getTime());
        assertEquals(79, ((BatteryRecord) list.getItemAtPosition(0)).level);
    }

    @Test
    public void latestCurrentGoesToTheSupportReport() throws Exception {
        new FakeWatch("n1", "Watch 1");
        openTab("n1");
        WearableLink.send("n1", "/ccc-bw-ma", "-321".getBytes());
        shadowOf(Looper.getMainLooper()).idle();
        // latestMa is static and is cleared in tearDown.
        assertEquals("-321", WatchHistoryFragment.latestMa);

        final Application app = RuntimeEnvironment.getApplication();
        final String dir = AppState.getDataDirectory(app);
        final SupportFileWriter writer = new SupportFileWriter(app);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // addSupportFiles runs on its own thread. get() waits for it and rethrows any failure
        // wrapped in an ExecutionException.
        executor.submit(() -> new lib3c_app_settings().addSupportFiles(app, writer, dir, null)).get();
        executor.shutdown();
        // The file holds only the latest current, followed by CRLF.
        assertEquals("-321\r\n", new String(Files.readAllBytes(new File(dir + "/support/app_extra_info.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void capacityMenuOpensWatchTabsForThisWatch() throws Exception {
        new FakeWatch("n1", "Watch 1");
        openTab("n1");
        shadowOf(activity).clickMenuItem(R.id.menu_histo);
        // The capacity item starts watch_tabs with the node id and the watch name as extras.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(watch_tabs.class.getName(), started.getComponent().getClassName());
        assertEquals("n1", started.getStringExtra("node_id"));
        assertEquals("Watch 1", started.getStringExtra("node_name"));
        watch_tabs tabs = Robolectric.buildActivity(watch_tabs.class, started).setup().get();
        assertEquals("Watch 1", tabs.getTitle().toString());
        // The started intent alone opens the capacity tab of this watch.
        assertEquals("watch_capacityn1", tabs.currentTabId());
        // The menu started exactly one activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The options menu's item ids as the activity and its pages build them. */
    private List<Integer> menuIds() {
        Menu menu = new RoboMenu(activity);
        // Builds the menu the way the window's options panel does: create, then prepare. The ids
        // are sorted so the comparison ignores order.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++)
            ids.add(menu.getItem(i).getItemId());
        Collections.sort(ids);
        return ids;
    }

    private static List<Integer> sorted(Integer... ids) {
        List<Integer> list = new ArrayList<>(Arrays.asList(ids));
        Collections.sort(list);
        return list;
    }

    @Test
    public void withTwoWatchesOnlyTheShownTabsMenuIsLive() throws Exception {
        new FakeWatch("n1", "Watch 1");
        new FakeWatch("n2", "Watch 2");
        // With no extra, the activity opens with three tabs: the rule tab at 0 and one per
        // connected watch.
        activity = Robolectric.buildActivity(battery_tabs.class).setup().get();
        assertTrue(idleUntil(() -> activity.tabs.size() == 3));
        activity.pager.setCurrentItem(2);
        assertTrue(idleUntil(() -> tab("n2") != null && tab("n2").rootView != null));
        // On n2's page, the menu holds help and the capacity item, and the item opens watch_tabs
        // for n2.
        assertEquals(sorted(R.id.menu_help, R.id.menu_histo), menuIds());
        shadowOf(activity).clickMenuItem(R.id.menu_histo);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals("n2", started.getStringExtra("node_id"));
        assertEquals("Watch 2", started.getStringExtra("node_name"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // the rule tab
        activity.pager.setCurrentItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        // The rule tab offers help and new instead of the capacity item.
        assertEquals(sorted(R.id.menu_help, R.id.menu_new), menuIds());
    }
}
