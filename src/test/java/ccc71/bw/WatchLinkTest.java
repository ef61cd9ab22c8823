/*
 * Checks how the app handles watches: which connected nodes count as watches, how bmw_listener
 * reacts to alert-trigger, log and battery-state messages, and which activity the main-screen
 * shortcut opens. Messages are built with WearableLink.send and handed to a listener built with
 * Robolectric.buildService, on a thread other than the main thread, as Play services would deliver
 * them. Much of the state involved is static: the preference store, the listener's node maps and
 * log lines, the shortcut service fields and logs_in_progress. tearDown therefore first waits for
 * the three background executors to drain and only then resets that state, so a task still running
 * cannot write it again.
 */
package ccc71.bw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.support.ActivityHelper;
import app.support.AlertSettings;
import app.support.AppState;
import app.support.BackgroundExecutor;
import app.support.BaseTask;
import app.support.BatteryStore;
import app.support.HueTask;
import app.support.PrefsEditor;
import app.support.Watch;

import ccc71.bw.activities.battery_tabs;
import ccc71.bw.data.conditions.at_condition_battery_percent_high;
import ccc71.bw.data.conditions.at_condition_battery_percent_low;
import ccc71.bw.services.bmw_listener;

import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableLink;

import lib3c.service.watcher.data.conditions.lib3c_condition;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import lib3c.ui.lib3c_app_settings;
import lib3c.ui.settings.lib3c_shortcut_service;

/**
 * The watch link (issue 4): connected watches, and the watch messages bmw_listener handles
 * (alert triggers, watch logs, battery state), and the main-screen shortcut.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchLinkTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set only by showShortcutNotification, so tearDown destroys the service only in tests that
     * started it.
     */
    private ServiceController<lib3c_shortcut_service> shortcutService;

    @Before
    public void setUp() {
        // the preference store is static: start from this test's application
        AppState.prefStore = null;
    }

    @After
    public void tearDown() throws Exception {
        if (shortcutService != null) {
            shortcutService.destroy();
        }
        // Waits at most 5 s and ignores the result, so a task that runs longer cannot fail the
        // teardown.
        waitFor(WatchLinkTest::workersIdle);
        WearableLink.reset();
        // -1 is the reset value; showShortcutNotification then expects the service to set
        // notificationId to 10101.
        lib3c_shortcut_service.shortcutState = -1;
        lib3c_shortcut_service.notificationId = -1;
        lib3c_app_settings.logs_in_progress = false;
        bmw_listener.nodePercents.clear();
        bmw_listener.nodeLevels.clear();
        bmw_listener.nodeTemperatures.clear();
        bmw_listener.logLines.clear();
        PrefsEditor editor = AppState.editor();
        // These are the three preferences the tests set, so the next test starts with them unset.
        for (int key : new int[] { R.string.PREFSKEY_NOTIFICATION_SHORTCUT, R.string.PREFSKEY_SHORTCUT_NOTIFICATION_BATT, R.string.PREFSKEY_TEMPERATURE }) {
            editor.setString(context.getString(key), null);
        }
        editor.commit();
    }

    /**
     * An executor counts as busy while any task is running (active != 0) or queued. Both fields
     * are read while holding the executor's monitor, so the two readings belong together.
     */
    private static boolean workersIdle() {
        for (BackgroundExecutor executor : new BackgroundExecutor[] { BaseTask.executor, HueTask.serialExecutor, HueTask.parallelExecutor }) {
            synchronized (executor) {
                if (executor.active != 0 || !executor.pending.isEmpty()) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Runs the main looper until the condition holds or 5 s passed. */
    private static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Runs on another thread, as Play services calls a WearableListenerService (Tasks.await refuses the main thread). */
    private static <T> T inBackground(Callable<T> callable) throws Exception {
        // A new single-thread executor per call. get() blocks until the callable ends and rethrows
        // any failure wrapped in ExecutionException, so an exception in the listener fails the
        // test.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            return executor.submit(callable).get();
        } finally {
            // Shutting down in finally lets the worker thread end even when the callable threw.
            executor.shutdown();
        }
    }

    /** A message from a node, delivered to a bmw_listener created as Android creates it. */
    private static void deliver(bmw_listener listener, String node, String path, String data) throws Exception {
        // The event is built on the calling thread; only onMessageReceived runs in the background.
        // deliver returns once that call returns, but work it hands to the executors may still be
        // running.
        final MessageEvent event = WearableLink.send(node, path, data.getBytes(StandardCharsets.UTF_8));
        inBackground(() -> {
            listener.onMessageReceived(event);
            return null;
        });
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Watch storeRule(lib3c_condition condition, String alert) {
        // The stored rule's id is what trigger messages carry in their /ccc-bw-watch/<id>/1 path.
        Watch watch = new Watch(null);
        watch.condition = condition;
        watch.alert = new AlertSettings(alert);
        // Each store is closed with close2 right after use, and the tests do the same whenever
        // they read a store back.
        BatteryStore store = new BatteryStore(context, 5);
        store.addWatch(watch);
        store.close2();
        return watch;
    }

    private void setPref(int key, Object value) {
        PrefsEditor editor = AppState.editor();
        // The value's runtime type picks the editor call. Anything that is not an Integer or a
        // Boolean is cast to String, so null reaches setString.
        if (value instanceof Integer) {
            editor.putInt(context.getString(key), (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(context.getString(key), (Boolean) value);
        } else {
            editor.setString(context.getString(key), (String) value);
        }
        editor.commit();
    }

    /** Shows the main-screen shortcut notification through lib3c_shortcut_service, as the app does. */
    private void showShortcutNotification() throws Exception {
        // Sets PREFSKEY_NOTIFICATION_SHORTCUT to 0 before the service starts, then delivers one
        // start command (flags 0, start id 1) and waits for its foreground notification.
        setPref(R.string.PREFSKEY_NOTIFICATION_SHORTCUT, 0);
        shortcutService = Robolectric.buildService(lib3c_shortcut_service.class).create().startCommand(0, 1);
        assertTrue(waitFor(() -> shadowOf(shortcutService.get()).getLastForegroundNotification() != null));
        // 10101 is the id the battery-state tests then watch for text updates.
        assertEquals(10101, lib3c_shortcut_service.notificationId);
    }

    /** Waits for the notification with that id to show the text. */
    private Notification waitForText(int id, String text) throws Exception {
        // The wait's result is ignored and the current notification is returned anyway, so on
        // timeout the caller's assertEquals shows the text that was actually there.
        waitFor(() -> {
            Notification n = shadowOf(notificationManager()).getNotification(id);
            return n != null && text.equals(n.extras.getString(Notification.EXTRA_TEXT));
        });
        return shadowOf(notificationManager()).getNotification(id);
    }

    @Test
    public void connectedWatchesPreferBatteryDataNodes() throws Exception {
        Callable<Set> lookup = () -> bw_application.getConnectedWatches(context);
        // n1 does not advertise battery-data.
        WearableLink.connect("n1", "Watch 1", null);
        // no node advertises battery-data: every connected node
        assertEquals(1, inBackground(lookup).size());
        // Once n2 advertises battery-data, only it is returned, and n1 drops out even though it is
        // still connected.
        WearableLink.connect("n2", "Watch 2", null, "battery-data");
        Set watches = inBackground(lookup);
        assertEquals(1, watches.size());
        assertEquals("n2", ((Node) watches.iterator().next()).getId());
        // the lookup fails (Tasks.await refuses the main thread): an empty set
        assertTrue(bw_application.getConnectedWatches(context).isEmpty());
    }

    @Test
    public void alertTriggerPostsNotification10() throws Exception {
        WearableLink.connect("n1", "My Watch", null, "battery-data");
        at_condition_battery_percent_low low = new at_condition_battery_percent_low();
        // Sets the threshold to 15, which appears as the condition text "batt % <= 15" in the
        // notification and as the channel name.
        low.fromData("15");
        String ringtone = "content://media/internal/audio/media/7";
        // Alert settings "1,1,1," plus the URI-encoded ringtone make this rule insistent; "0,0,0,"
        // below gives one that is not.
        Watch loud = storeRule(low, "1,1,1," + Uri.encode(ringtone));
        bmw_listener listener = Robolectric.buildService(bmw_listener.class).create().get();
        // Kept in whole seconds because lastTrigger is compared in seconds; truncating both sides
        // keeps before <= lastTrigger.
        long before = System.currentTimeMillis() / 1000;

        deliver(listener, "n1", "/ccc-bw-watch/" + loud.id + "/1", "");

        // Alert triggers are posted under notification id 10.
        Notification n = shadowOf(notificationManager()).getNotification(10);
        assertNotNull(n);
        assertEquals("My Watch", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("batt % <= 15", n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue((n.flags & Notification.FLAG_INSISTENT) != 0);
        // from API 26 the channel, named after the condition, sounds, lights and vibrates
        String channel = String.valueOf("batt % <= 15".hashCode());
        assertEquals(channel, n.getChannelId());
        NotificationChannel created = notificationManager().getNotificationChannel(channel);
        assertEquals("batt % <= 15", created.getName().toString());
        assertEquals(context.getString(R.string.notification_channel_alarms), created.getDescription());
        // The saved intent of the notification's content intent shows that a tap opens
        // battery_tabs.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(battery_tabs.class.getName(), tap.getComponent().getClassName());
        BatteryStore store = new BatteryStore(context, 5);
        long lastTrigger = -1;
        // The trigger must have stored a lastTrigger time on the rule, between before and now.
        for (Watch stored : store.getWatches()) {
            if (stored.id == loud.id) {
                lastTrigger = stored.lastTrigger.getTime() / 1000;
            }
        }
        store.close2();
        assertTrue(lastTrigger >= before && lastTrigger <= System.currentTimeMillis() / 1000);

        // a rule that is not insistent, from a node that is not connected: the app name
        at_condition_battery_percent_high high = new at_condition_battery_percent_high();
        high.fromData("80");
        Watch quiet = storeRule(high, "0,0,0,");
        // n9 was never connected, so there is no node name to use and the title falls back to the
        // app name.
        deliver(listener, "n9", "/ccc-bw-watch/" + quiet.id + "/1", "");
        n = shadowOf(notificationManager()).getNotification(10);
        assertEquals(context.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("batt % >= 80", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(0, n.flags & Notification.FLAG_INSISTENT);
        assertEquals(String.valueOf("batt % >= 80".hashCode()), n.getChannelId());
        // The second alert reuses id 10, so it replaces the first rather than adding one.
        assertEquals(1, shadowOf(notificationManager()).size());
    }

    @Test
    public void triggerOfARuleNotStoredPostsNothing() throws Exception {
        WearableLink.connect("n1", "My Watch", null, "battery-data");
        at_condition_battery_percent_low low = new at_condition_battery_percent_low();
        low.fromData("15");
        // A null alert string is allowed here, because the rule is deleted before it can fire.
        Watch gone = storeRule(low, null);
        BatteryStore store = new BatteryStore(context, 5);
        // After deletion no stored rule has this id, so the trigger must find nothing to notify.
        store.deleteWatch(gone);
        store.close2();
        bmw_listener listener = Robolectric.buildService(bmw_listener.class).create().get();

        deliver(listener, "n1", "/ccc-bw-watch/" + gone.id + "/1", "");
        // A non-numeric id must also be ignored without an exception; deliver would rethrow one
        // through get().
        deliver(listener, "n1", "/ccc-bw-watch/abc/1", "");
        assertEquals(0, shadowOf(notificationManager()).size());
    }

    @Test
    public void watchLogsAreWrittenOnEnd() throws Exception {
        // Set as the report sets it while waiting; handling the end message must clear it.
        lib3c_app_settings.logs_in_progress = true;
        bmw_listener listener = Robolectric.buildService(bmw_listener.class).create().get();
        // The second start discards "old line", so only lines after the latest start are kept.
        for (String line : new String[] { "start", "old line", "start", "line 1" }) {
            deliver(listener, "n1", "/ccc-bw-logs", line);
        }
        // a new service instance before the end keeps the lines
        listener = Robolectric.buildService(bmw_listener.class).create().get();
        deliver(listener, "n1", "/ccc-bw-logs", "line 2");
        assertTrue(lib3c_app_settings.logs_in_progress);
        // end writes the buffered lines to support/logcat_<node id>.txt and clears
        // logs_in_progress.
        deliver(listener, "n1", "/ccc-bw-logs", "end");

        File file = new File(AppState.getDataDirectory(context) + "/support/logcat_n1.txt");
        assertEquals("line 1\nline 2\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        assertFalse(lib3c_app_settings.logs_in_progress);
    }

    @Test
    public void watchStateShowsTheBatteryNotification() throws Exception {
        WearableLink.connect("n1", "My Watch", null, "battery-data");
        setPref(R.string.PREFSKEY_SHORTCUT_NOTIFICATION_BATT, true);
        // Unit "0" shows the temperature in °C, as the expected text below confirms.
        setPref(R.string.PREFSKEY_TEMPERATURE, "0");
        showShortcutNotification();
        bmw_listener listener = Robolectric.buildService(bmw_listener.class).create().get();

        // Twelve pipe-separated fields: 55 is the percent, 4100 mV, -250 mA, 31.5 the temperature
        // and 1 the plug state. Field 11 (120) goes to nodeTemperatures and field 12 (300) to the
        // node level. The text orders mA before mV, unlike the message.
        deliver(listener, "n1", "/ccc-bw-state", "55|4100|-250|31.5|1|0|0|0|0|0|120|300");

        assertEquals(55, (int) bmw_listener.nodePercents.get("n1"));
        assertEquals(300, bmw_listener.getNodeLevel("n1"));
        assertEquals(120f, bmw_listener.nodeTemperatures.get("n1"), 0f);
        // The notification is updated asynchronously, so the test waits for the expected text
        // before asserting.
        Notification n = waitForText(10101, "55%, -250mA, 4100mV, 31.5°C");
        assertEquals("55%, -250mA, 4100mV, 31.5°C", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("My Watch", n.extras.getString(Notification.EXTRA_TITLE));
        // plugged: the charging icon of the level
        assertEquals(R.drawable.lcd_levelc55, n.getSmallIcon().getResId());
    }

    @Test
    public void batteryNotificationFollowsUnitAndPlugAndIgnoresShortOrUnwantedStates() throws Exception {
        WearableLink.connect("n1", "My Watch", null, "battery-data");
        setPref(R.string.PREFSKEY_SHORTCUT_NOTIFICATION_BATT, true);
        showShortcutNotification();
        bmw_listener listener = Robolectric.buildService(bmw_listener.class).create().get();

        // °F, unplugged, five fields: the percent only is recorded
        setPref(R.string.PREFSKEY_TEMPERATURE, "1");
        // With only five fields the percent is still stored, but fields 11 and 12 are absent, so
        // no level or temperature is recorded.
        deliver(listener, "n1", "/ccc-bw-state", "40|3900|-100|31.5|0");
        Notification n = waitForText(10101, "40%, -100mA, 3900mV, 88.7°F");
        assertEquals("40%, -100mA, 3900mV, 88.7°F", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.lcd_level40, n.getSmallIcon().getResId());
        assertEquals(40, (int) bmw_listener.nodePercents.get("n1"));
        assertFalse(bmw_listener.nodeLevels.containsKey("n1"));
        assertFalse(bmw_listener.nodeTemperatures.containsKey("n1"));

        // Unit "2" adds 273.15: 31.5 + 273.15 = 304.65, shown as 304.6.
        setPref(R.string.PREFSKEY_TEMPERATURE, "2");
        deliver(listener, "n1", "/ccc-bw-state", "41|3900|-100|31.5|0");
        n = waitForText(10101, "41%, -100mA, 3900mV, 304.6°K");
        assertEquals("41%, -100mA, 3900mV, 304.6°K", n.extras.getString(Notification.EXTRA_TEXT));

        // fewer than five fields, or the battery notification turned off: nothing changes
        deliver(listener, "n1", "/ccc-bw-state", "42|3900|-100|31.5");
        setPref(R.string.PREFSKEY_SHORTCUT_NOTIFICATION_BATT, false);
        // With the battery notification off, even a full twelve-field state is ignored, so neither
        // the percent nor the level changes.
        deliver(listener, "n1", "/ccc-bw-state", "43|3900|-100|31.5|0|0|0|0|0|0|120|300");
        // Waiting for the executors to drain ensures that no late task changes the values after
        // they are checked.
        assertTrue(waitFor(WatchLinkTest::workersIdle));
        assertEquals(41, (int) bmw_listener.nodePercents.get("n1"));
        assertFalse(bmw_listener.nodeLevels.containsKey("n1"));
        n = shadowOf(notificationManager()).getNotification(10101);
        assertEquals("41%, -100mA, 3900mV, 304.6°K", n.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void mainScreenShortcutStartsBatteryTabs() {
        // prepareIntent must add FLAG_ACTIVITY_NEW_TASK, which is needed because the activity is
        // started from the application context rather than from an activity.
        Intent intent = ActivityHelper.prepareIntent(context, ActivityHelper.shortcutToIntent(ActivityHelper.getInstance().getShortcutForMain()));
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        context.startActivity(intent);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent is resolved through the package manager, and the activity it resolves
        // to is compared by class name.
        assertEquals(battery_tabs.class.getName(), context.getPackageManager().resolveActivity(started, 0).activityInfo.name);
    }
}
