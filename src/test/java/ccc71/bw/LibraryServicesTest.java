/*
 * Robolectric tests that drive the library's services, broadcast receivers, scheduler, graph view,
 * archive helpers and file-browser widgets through their Android entry points. Each test then
 * checks what is left behind: preferences, database rows, alarms, toasts and broadcasts. Much of
 * the state involved is static: the preference store, the activity registry, the listener and
 * handler maps, the purchase flags and the key check. setUp and tearDown reset it so no test sees
 * another's leftovers. Background work runs on BaseTask's executor and posts results to the main
 * looper, so tests poll with waitFor, which idles the looper between checks. Database helpers open
 * a BatteryStore or FavoritesDb per call and close it again with close2.
 */
package ccc71.bw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.util.SparseArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.support.ActionHandler;
import app.support.AppKeyState;
import app.support.AppState;
import app.support.ArchiveEntry;
import app.support.BaseTask;
import app.support.BatteryStore;
import app.support.BillingConnection;
import app.support.BillingHolder;
import app.support.BrowseController;
import app.support.DocumentTreeOrStoreAction;
import app.support.FavoritesDb;
import app.support.FileEntry;
import app.support.Lib3cUtils;
import app.support.PrefsEditor;
import app.support.ProcessStats;
import app.support.RefCountedDatabase;
import app.support.ScheduledTask;
import app.support.ScreenListener;
import app.support.YesNoDialog;
import app.support.ZipStreamReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lib3c.profiles.lib3c_profile_service;
import lib3c.service.boot.lib3c_boot_receiver;
import lib3c.service.boot.lib3c_boot_service;
import lib3c.service.screen.lib3c_screen_receiver;
import lib3c.service.tasker.lib3c_task_receiver;
import lib3c.services.data.lib3c_graphic_history;
import lib3c.services.lib3c_ui_receiver;
import lib3c.services.permanent_receiver;
import lib3c.services.permanent_service;
import lib3c.services.ui_service;
import lib3c.ui.activities.lib3c_activity_control;
import lib3c.ui.browse.widgets.lib3c_browse_edit_item;
import lib3c.ui.browse.widgets.lib3c_browse_item;
import lib3c.ui.browse.widgets.lib3c_browse_new_fav_item;
import lib3c.ui.graphs.widgets.lib3c_multi_graph_view;

/**
 * The toolbox services, receivers and file-browser widgets, each from its Android start.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryServicesTest {
    @Before
    public void setUp() {
        // preferences and open activities of earlier tests are not this test's
        AppState.prefStore = null;
        lib3c_activity_control.instance = null;
    }

    /**
     * Runs after every test, failing ones included. Waiting for tasks first keeps a task that is
     * still running from writing into the statics after they are cleared, or into the next test.
     */
    @After
    public void tearDown() throws Exception {
        waitForTasks();
        AppState.prefStore = null;
        lib3c_activity_control.instance = null;
        // Listeners and handlers left in these static collections would otherwise fire during
        // later tests.
        lib3c_screen_receiver.screenListeners.clear();
        lib3c_ui_receiver.actionHandlers.clear();
        YesNoDialog.shownRequests.clear();
        // A purchase set by a test stays in the static billing state until it is cleared here.
        BillingConnection.setPurchased("multi_watch", false);
        BillingHolder.client = null;
        TestReceiver.needed = false;
        TestService.started = 0;
        // the key check is made again by the next test
        Field keyChecked = AppKeyState.class.getDeclaredField("keyChecked");
        // The field is private, so reflection opens it. Null is passed as the target because the
        // field is static.
        keyChecked.setAccessible(true);
        keyChecked.set(null, null);
    }

    /** Runs the main looper until the condition holds (background tasks post their results). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls up to 500 times with a 10 ms sleep, roughly five seconds plus idle time. Idling
        // the main looper before each check runs anything a background thread posted, so the
        // condition can see posted results.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(10);
        }
        // Reached only when every attempt saw false. An exception thrown by the condition
        // propagates at once instead.
        throw new AssertionError("condition not met");
    }

    /** Waits until the self-starting background tasks (BaseTask) are done. */
    private static void waitForTasks() throws Exception {
        // Both the running count and the queue must be empty: a task can be queued while none is
        // active yet, so checking active alone could end the wait too early.
        waitFor(() -> BaseTask.executor.active == 0 && BaseTask.executor.pending.isEmpty());
    }

    /**
     * Inserts a row straight into the profile table and returns the rowid that insert gives back,
     * or -1 if the insert fails. The data column joins name and rules with '|' plus a trailing
     * '|': "Night" and "cpu=low" give "Night|cpu=low|". Rules that contain '|' themselves, such as
     * "cpu=high|gpu=low", are written unchanged.
     */
    private static long addProfile(Context context, String name, String rules, long flags) {
        BatteryStore store = new BatteryStore(context, 3);
        ContentValues values = new ContentValues();
        values.put("flags", flags);
        values.put("data", name + "|" + rules + "|");
        values.put("type", "1");
        long id = store.getDatabase().insert("profile", null, values);
        store.close2();
        return id;
    }

    /**
     * Creates the service, sends one start command with startId 1, and polls until the shadow
     * reports that the service called stopSelf. Tests then read the preferences and toasts it
     * left.
     */
    private static lib3c_profile_service startProfileService(Intent intent) throws Exception {
        final ServiceController<lib3c_profile_service> service = Robolectric.buildService(lib3c_profile_service.class, intent);
        service.create().startCommand(0, 1);
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        return service.get();
    }

    @Test
    public void profileServiceAppliesStoredProfile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        long id = addProfile(app, "Night", "cpu=low", 0);
        // the app is running: the switch is shown and told to the UI
        lib3c_activity_control.add(Robolectric.buildActivity(Activity.class).setup().get());
        // A one-element array lets the anonymous handler record a result that the test reads
        // afterwards.
        final boolean[] refreshed = {false};
        lib3c_ui_receiver.actionHandlers.put("ccc71.at.refresh.profile", new ActionHandler() {
            @Override
            public void onResult(boolean success) {
                refreshed[0] = success;
            }
        });

        // Applying by id stores the id and the profile's rules in the preferences, shows one toast
        // naming the profile, and broadcasts the refresh action addressed to lib3c_ui_receiver.
        startProfileService(new Intent(app, lib3c_profile_service.class).setAction("lib3c_profile_service").putExtra("ccc71.at.profile.id", id));
        assertEquals(id, AppState.getPrefs().getLong("prefskey.profile.id", -1));
        assertEquals("cpu=low", AppState.getPrefs().getString("prefskey.profile.config", null));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(app.getString(R.string.text_applied_profile) + " Night", ShadowToast.getTextOfLatestToast());
        // The refresh must be the last broadcast sent. Delivering it by hand calls the handler
        // stored under that action with success true.
        ArrayList<Intent> broadcasts = new ArrayList<>(shadowOf(app).getBroadcastIntents());
        Intent refresh = broadcasts.get(broadcasts.size() - 1);
        assertEquals("ccc71.at.refresh.profile", refresh.getAction());
        assertEquals(lib3c_ui_receiver.class.getName(), refresh.getComponent().getClassName());
        new lib3c_ui_receiver().onReceive(app, refresh);
        assertTrue(refreshed[0]);

        // -2 applies the stored profile again
        startProfileService(new Intent(app, lib3c_profile_service.class).putExtra("ccc71.at.profile.id", -2L).putExtra("profile.boot", true));
        // The boot re-apply adds a second toast, still naming Night, and leaves the stored id
        // unchanged.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" Night"));
        assertEquals(id, AppState.getPrefs().getLong("prefskey.profile.id", -1));

        // a reset clears the active profile and keeps it as the watch profile
        startProfileService(new Intent(app, lib3c_profile_service.class).putExtra("ccc71.at.profile.id", id).putExtra("profile.reset", true));
        assertEquals(-1, AppState.getPrefs().getLong("prefskey.profile.id", 0));
        assertEquals(id, AppState.getPrefs().getLong("prefskey.watch.profile.id", -1));
        // The reset run shows no toast, so the count stays at two from the earlier runs.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void profileServiceWithTheAppClosedStoresTheBootOverrides() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // boot profile: rules cpu=high, overrides gpu=low; the profile goes over it without root
        addProfile(app, "Boot", "cpu=high|gpu=low", 1);
        long id = addProfile(app, "Night", "cpu=low", 6);
        long other = addProfile(app, "Day", "cpu=mid", 6);
        // The active id is stored before any service run, so the first start below finds its own
        // profile already active.
        PrefsEditor editor = AppState.editor();
        editor.putLong("prefskey.profile.id", id);
        AppState.applyEditor(editor);

        // the active profile with no stored configuration: the overrides over the boot are kept
        startProfileService(new Intent(app, lib3c_profile_service.class).putExtra("ccc71.at.profile.id", id));
        // Only gpu=low is stored: neither the boot rules' cpu=high nor Night's cpu=low appears.
        assertEquals("gpu=low", AppState.getPrefs().getString("prefskey.profile.config", null));
        // another profile: the boot rules and overrides with its own over them
        startProfileService(new Intent(app, lib3c_profile_service.class).putExtra("ccc71.at.profile.id", other));
        assertEquals(other, AppState.getPrefs().getLong("prefskey.profile.id", -1));
        // The parts are joined with ';'. Day's cpu=mid takes the place of the boot's cpu=high, and
        // gpu=low is kept from the overrides.
        assertEquals("cpu=mid;gpu=low", AppState.getPrefs().getString("prefskey.profile.config", null));
    }

    /**
     * Builds an unsaved task with scheduleType 4 at hour:00. The hour is set on the task's own
     * Date object through its setters, so nextRunDate works from it.
     */
    private static ScheduledTask daily(int hour) {
        ScheduledTask task = new ScheduledTask(null);
        task.scheduleType = 4;
        task.time.setHours(hour);
        task.time.setMinutes(0);
        return task;
    }

    /**
     * Opens a store, reads all its schedules and closes it again, so each call sees what had been
     * committed by then.
     */
    private static ArrayList<ScheduledTask> storedSchedules(Context context) {
        BatteryStore store = new BatteryStore(context, 4);
        ArrayList<ScheduledTask> stored = store.getSchedules();
        store.close2();
        return stored;
    }

    /**
     * Empties the schedule table and, for a non-null task, stores only that one. Each test thus
     * starts from a single known schedule, or from none.
     */
    private static void replaceSchedules(Context context, ScheduledTask task) {
        BatteryStore store = new BatteryStore(context, 4);
        store.getDatabase().delete("schedule", null, null);
        if (task != null)
            store.addSchedule(task);
        store.close2();
    }

    @Test
    public void bootAndShutdown() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final PackageManager pm = app.getPackageManager();
        final ComponentName receiver = new ComponentName(app, lib3c_boot_receiver.class);
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        final ScheduledTask at3 = daily(3);
        replaceSchedules(app, at3);

        // boot: the boot handler sets the schedules' alarm again and the receiver disables itself
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Both effects happen in the background, so they are polled together. waitForTasks
        // afterwards lets the boot work finish before the trigger time is compared.
        waitFor(() -> pm.getComponentEnabledSetting(receiver) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                && alarms.peekNextScheduledAlarm() != null);
        waitForTasks();
        // The alarm must fire exactly at the next run time computed from the task's 3:00 setting.
        assertEquals(at3.nextRunDate().getTime(), alarms.peekNextScheduledAlarm().triggerAtTime);

        // shutdown: the shared databases are closed
        BatteryStore open = new BatteryStore(app, 4);
        assertTrue(open.getDatabase().isOpen());
        new lib3c_boot_receiver().onReceive(app, new Intent(Intent.ACTION_SHUTDOWN));
        waitFor(() -> RefCountedDatabase.databases.isEmpty());
        open.close2();

        // the boot service does the boot part and stops
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        final ScheduledTask at5 = daily(5);
        replaceSchedules(app, at5);
        ServiceController<lib3c_boot_service> service = Robolectric.buildService(lib3c_boot_service.class,
                new Intent(Intent.ACTION_BOOT_COMPLETED));
        service.create().startCommand(0, 1);
        // Stopping is checked at once, but the alarm is polled for, since it is set by background
        // work.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(receiver));
        waitFor(() -> alarms.peekNextScheduledAlarm().triggerAtTime == at5.nextRunDate().getTime());
        // Exactly one alarm: setting it for 5:00 replaced the 3:00 one instead of adding a second.
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void schedulesRunMergedKeepStartUpOnesAndArmTheAlarm() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        replaceSchedules(app, null);

        // the merged task runs: the profile named by the second schedule is switched to
        ScheduledTask first = daily(4);
        // The first schedule carries only a backup flag and the second only a profile id, so the
        // merged run needs both.
        first.backupEnabled = true;
        ScheduledTask second = daily(4);
        second.profileId = 7;
        // Both schedules travel in their toString form inside a String array extra. The receiver
        // is called directly rather than through a broadcast.
        new lib3c_task_receiver().onReceive(app, new Intent(app, lib3c_task_receiver.class)
                .putExtra("ccc71.at.schedules", new String[]{first.toString(), second.toString()}));
        waitForTasks();
        // The run starts the profile service with the second schedule's id, 7.
        Intent profile = shadowOf(app).getNextStartedService();
        assertEquals(lib3c_profile_service.class.getName(), profile.getComponent().getClassName());
        assertEquals(7, profile.getLongExtra("ccc71.at.profile.id", -1));
        // Neither schedule runs on boot, so nothing is stored after the run.
        assertTrue(storedSchedules(app).isEmpty());

        // merged start-up schedules are kept in the schedule table, and the alarm is set for them
        first.runOnBoot = true;
        // Each schedule now names a backup, to show how the names combine.
        first.backupName = "a";
        second.cleanMemory = true;
        second.backupName = "b";
        new lib3c_task_receiver().onReceive(app, new Intent(app, lib3c_task_receiver.class)
                .putExtra("ccc71.at.schedules", new String[]{first.toString(), second.toString()}));
        // Read without waiting for tasks: the row is expected as soon as onReceive returns.
        ArrayList<ScheduledTask> stored = storedSchedules(app);
        assertEquals(1, stored.size());
        ScheduledTask merged = stored.get(0);
        // Flags are combined across the merged tasks. runOnBoot and backupEnabled come from the
        // first schedule, cleanMemory from the second.
        assertTrue(merged.runOnBoot && merged.backupEnabled && merged.cleanMemory);
        // Backup names are joined with a comma in schedule order: "a" then "b".
        assertEquals("a,b", merged.backupName);
        assertEquals(7, merged.profileId);
        waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        assertEquals(AlarmManager.RTC_WAKEUP, alarms.peekNextScheduledAlarm().type);
        assertEquals(merged.nextRunDate().getTime(), alarms.peekNextScheduledAlarm().triggerAtTime);

        // the alarm brings the stored schedule back: its row is updated, not added again
        Intent alarm = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        // The saved intent of the alarm's PendingIntent is what the system would deliver, so
        // passing it to onReceive replays the alarm.
        new lib3c_task_receiver().onReceive(app, alarm);
        waitForTasks();
        assertEquals(1, storedSchedules(app).size());

        // no schedule left: the alarm is cancelled
        replaceSchedules(app, null);
        // An intent without the schedules extra makes the receiver work from the table, which is
        // now empty.
        new lib3c_task_receiver().onReceive(app, new Intent(app, lib3c_task_receiver.class));
        waitFor(() -> alarms.peekNextScheduledAlarm() == null);
    }

    @Test
    public void scheduleNamesWithUnderscoresReadBackWhole() {
        Application app = RuntimeEnvironment.getApplication();
        ScheduledTask task = daily(6);
        task.profileId = 3;
        // The stored text must give back a name containing '_', and a backup name containing '%',
        // whole.
        task.profileName = "night_mode";
        task.reboot = 1;
        task.daysMask = 5;
        task.backupName = "apps_100%";
        task.backupContacts = true;
        task.wifiEnabled = true;
        replaceSchedules(app, task);

        ScheduledTask stored = storedSchedules(app).get(0);
        assertEquals("night_mode", stored.profileName);
        // profileActive was never set here, yet it reads back true with profile id 3 stored.
        assertTrue(stored.profileActive);
        assertEquals(1, stored.reboot);
        assertEquals(5, stored.daysMask);
        assertEquals("apps_100%", stored.backupName);
        assertTrue(stored.backupContacts && stored.wifiEnabled);
        // An unset backup flag stays false, so the flags set next to it do not spill over.
        assertFalse(stored.backupCalendar);
    }

    @Test
    public void screenReceiverTellsListeners() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final ArrayList<String> events = new ArrayList<>();
        // The listener appends under a lock on the list, because the receiver may call it on
        // another thread while waitFor reads the list.
        lib3c_screen_receiver.screenListeners.add(new ScreenListener() {
            public void onScreenOffBackground() { synchronized (events) { events.add("off-bg"); } }
            public void onScreenOnBackground() { synchronized (events) { events.add("on-bg"); } }
            public void onScreenOff() { synchronized (events) { events.add("off"); } }
            public void onScreenOn() { synchronized (events) { events.add("on"); } }
        });
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        app.registerReceiver(new lib3c_screen_receiver(), filter);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        waitFor(() -> events.contains("off"));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        waitFor(() -> events.contains("on"));
        // Each screen event reaches the background callback before the foreground one, and off
        // comes before on.
        assertEquals(Arrays.asList("off-bg", "off", "on-bg", "on"), events);
    }

    /**
     * Counts recreate calls instead of rebuilding the activity. The test can then see the request
     * without Robolectric tearing the activity down.
     */
    public static class RecordingActivity extends Activity {
        public int recreated = 0;

        @Override
        public void recreate() {
            recreated++;
        }
    }

    @Test
    public void uiReceiverRecreatesAndDispatches() {
        Application app = RuntimeEnvironment.getApplication();
        RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class).setup().get();
        lib3c_activity_control.add(activity);
        // the key check is redone after "recreate"
        assertFalse(AppKeyState.isVerified(app));
        BillingConnection.setPurchased("multi_watch", true);
        // A purchase alone does not change the cached result; the check is made again only after
        // the recreate broadcast.
        assertFalse(AppKeyState.isVerified(app));
        new lib3c_ui_receiver().onReceive(app, new Intent("recreate"));
        // Idling runs whatever the receiver posted to the main looper before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, activity.recreated);
        assertTrue(AppKeyState.isVerified(app));

        final int[] calls = {0};
        lib3c_ui_receiver.actionHandlers.put("some.action", new ActionHandler() {
            @Override
            public void onResult(boolean success) {
                calls[0]++;
            }
        });
        // Only the registered action reaches its handler. An unknown action calls nothing and does
        // not throw.
        new lib3c_ui_receiver().onReceive(app, new Intent("some.action"));
        new lib3c_ui_receiver().onReceive(app, new Intent("other.action"));
        assertEquals(1, calls[0]);
    }

    /**
     * A minimal permanent_receiver whose need is switched by a static flag and which names
     * TestService as its service. tearDown resets the flag.
     */
    public static class TestReceiver extends permanent_receiver {
        public static boolean needed = false;

        @Override
        public Class getServiceClass() {
            return TestService.class;
        }

        @Override
        public boolean isServiceNeeded() {
            return needed;
        }
    }

    /**
     * Counts startWork calls and names TestReceiver back. tearDown resets the count.
     */
    public static class TestService extends permanent_service {
        public static int started = 0;

        @Override
        public Class getReceiverClass() {
            return TestReceiver.class;
        }

        @Override
        public void startWork() {
            started++;
        }

        @Override
        public void stopWork() {
        }
    }

    @Test
    public void permanentServiceStartsWhileNeededAndRestarts() {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        ComponentName receiver = new ComponentName(app, TestReceiver.class);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        // needed: the boot broadcast starts the service, which starts its work
        TestReceiver.needed = true;
        new TestReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The receiver only asks for the start. The test builds the service from that intent
        // itself.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(TestService.class.getName(), start.getComponent().getClassName());
        ServiceController<TestService> service = Robolectric.buildService(TestService.class, start).create();
        service.startCommand(0, 1);
        // startWork ran once for the single start command.
        assertEquals(1, TestService.started);
        // destroyed while needed: a restart of the service is scheduled
        service.destroy();
        // The alarm's saved intent targets TestService, so the restart goes back through the
        // service.
        Intent restart = shadowOf(alarms.peekNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(TestService.class.getName(), restart.getComponent().getClassName());

        // not needed: the receiver disables itself
        TestReceiver.needed = false;
        new TestReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Null shows this call queued no start. The earlier start intent was already taken off the
        // queue above.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(receiver));
    }

    @Test
    public void uiServiceBindsItsInterface() {
        // onBind returns a binder whose local interface for that descriptor is the binder itself,
        // so local callers get the object directly.
        IBinder binder = Robolectric.buildService(ui_service.class).create().get().onBind(new Intent());
        assertSame(binder, binder.queryLocalInterface("lib3c.services.ui_interface"));
    }

    @Test
    public void graphicHistoryParcelRoundTrip() {
        // A raw list, so elements come back as Object and need the int[] cast below.
        lib3c_graphic_history history = new lib3c_graphic_history();
        history.samples = new ArrayList();
        history.samples.add(new int[]{1, 20});
        history.samples.add(new int[]{2, 40});
        Parcel parcel = Parcel.obtain();
        history.writeToParcel(parcel, 0);
        // Rewinding is needed before reading; otherwise createFromParcel would start at the end of
        // the written data.
        parcel.setDataPosition(0);
        lib3c_graphic_history copy = lib3c_graphic_history.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(2, copy.samples.size());
        assertArrayEquals(new int[]{1, 20}, (int[]) copy.samples.get(0));
        assertArrayEquals(new int[]{2, 40}, (int[]) copy.samples.get(1));
    }

    /**
     * Native graphics mode makes draw write real pixels into the bitmap, which getPixel then
     * reads.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void multiGraphKeepsItsProcessesZoomsAndDrawsTheFrame() {
        lib3c_multi_graph_view graph = new lib3c_multi_graph_view(RuntimeEnvironment.getApplication());
        ProcessStats stats = new ProcessStats();
        // The single-process form of setData keeps exactly one entry.
        graph.setData(stats, false);
        assertEquals(1, graph.getProcessCount());
        // The stats object itself is kept, not a copy of it.
        assertSame(stats, graph.processData.valueAt(0));

        SparseArray<ProcessStats> data = new SparseArray<>();
        data.put(100, stats);
        graph.setData(data, false, 60, 3600, "CPU", null);
        // After one zoom by 2 the factor must equal 2 exactly, with zero tolerance.
        graph.zoomBy(2f);
        assertEquals(2f, graph.getZoomFactor(), 0f);

        // Measure and layout at 320x160 must come before draw, so that leftPad, topPad and bottomY
        // hold laid-out values when the pixel is picked.
        graph.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY));
        graph.layout(0, 0, 320, 160);
        Bitmap bitmap = Bitmap.createBitmap(320, 160, Bitmap.Config.ARGB_8888);
        graph.draw(new Canvas(bitmap));
        // the left axis
        assertNotEquals(0, Color.alpha(bitmap.getPixel(graph.leftPad, (graph.topPad + graph.bottomY) / 2)));
    }

    @Test
    public void archiveHelpersReadSortAndCopy() throws Exception {
        // entries made from a path alone (template entries) sort by it
        assertTrue(new ArchiveEntry("b/").compareTo(new ArchiveEntry("a/")) > 0);
        // a ZIP handed over 7 bytes at a time: one entry read byte by byte, one skipped
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Each entry is STORED with its size and CRC set beforehand, as ZipOutputStream requires
        // for uncompressed entries. Each entry's content is its own 5-byte name.
        ZipOutputStream zip = new ZipOutputStream(bytes);
        for (String name : new String[]{"a.txt", "b.txt"}) {
            ZipEntry entry = new ZipEntry(name);
            CRC32 crc = new CRC32();
            crc.update(name.getBytes());
            entry.setMethod(ZipEntry.STORED);
            entry.setSize(5);
            entry.setCrc(crc.getValue());
            zip.putNextEntry(entry);
            zip.write(name.getBytes());
        }
        zip.close();
        // The filter caps every bulk read at 7 bytes, so headers and data straddle read boundaries
        // and the reader has to gather partial reads.
        ZipStreamReader reader = new ZipStreamReader(new FilterInputStream(new ByteArrayInputStream(bytes.toByteArray())) {
            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                return super.read(b, off, Math.min(len, 7));
            }
        });
        assertEquals("a.txt", reader.readNextEntry().name);
        StringBuilder text = new StringBuilder();
        // Reading byte by byte until -1 yields exactly the 5 stored bytes, so -1 marks the end of
        // the entry, not of the stream.
        for (int c = reader.read(); c != -1; c = reader.read()) {
            text.append((char) c);
        }
        assertEquals("a.txt", text.toString());
        assertEquals("b.txt", reader.readNextEntry().name);
        // Skipping 100 returns 5, the bytes left in b.txt, because the skip stops at the entry's
        // end.
        assertEquals(5, reader.skip(100));
        // After the last entry, the next header read is the central directory, and it is flagged
        // as such.
        assertTrue(reader.readNextEntry().isCentralDirectory);
        // a copy whose source fails midway reports the failure
        Context context = RuntimeEnvironment.getApplication();
        // The source file exists but is empty. Only the overridden stream supplies data: four 'x'
        // bytes while count runs 0 to 3, then an IOException on the fifth read.
        File srcFile = new File(context.getFilesDir(), "copy.src");
        new FileOutputStream(srcFile).close();
        FileEntry src = new FileEntry(srcFile) {
            @Override
            public InputStream getInputStream() {
                return new InputStream() {
                    int count;

                    @Override
                    public int read() throws IOException {
                        if (count++ >= 4) {
                            throw new IOException("gone");
                        }
                        return 'x';
                    }
                };
            }
        };
        // copyFile reports the failed source by returning false instead of throwing.
        assertFalse(Lib3cUtils.copyFile(context, src, new FileEntry(new File(context.getFilesDir(), "copy.dst")), null, new byte[16]));
        // the picker action is no scheduled job
        assertNull(new DocumentTreeOrStoreAction("/storage/emulated/0/Android/data", 1, null).execute());
    }

    /**
     * Reads the favourite names from a fresh FavoritesDb and closes it, so polling sees the rows
     * committed by then.
     */
    private static String[] names(Context context) {
        FavoritesDb db = new FavoritesDb(context, 0);
        String[] names = db.getFavoriteNames();
        db.close2();
        return names;
    }

    @Test
    public void browseWidgetsEditFavorites() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A plain item shows the given text and loads the given drawable.
        lib3c_browse_item item = new lib3c_browse_item(activity, R.drawable.lib3c_browse_folder, "Music");
        assertEquals("Music", item.textView.getText().toString());
        assertNotNull(item.imageView.getDrawable());

        // The controller serves as the list's adapter. Its fileList.names holds the rows, which
        // start with built-in entries such as System.
        final BrowseController controller = new BrowseController(activity);
        ListView list = new ListView(activity);
        list.setAdapter(controller);
        activity.setContentView(list);
        assertTrue(Arrays.asList(controller.fileList.names).contains("System"));
        // count is the number of rows before any favourite is added. getView at that index, one
        // past the last name, yields the add-favourite row.
        int count = controller.fileList.names.length;

        // add a favourite through the last row
        lib3c_browse_new_fav_item add = (lib3c_browse_new_fav_item) controller.getView(count, null, list);
        // The click opens a dialog whose view is a LinearLayout: the name field is first, the path
        // field second.
        add.onClick(add.newButton);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout fields = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) fields.getChildAt(0)).setText("Downloads");
        ((EditText) fields.getChildAt(1)).setText("/sdcard/Download");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Saving happens in the background. The list is polled for the new name, and the database
        // is read afterwards.
        waitFor(() -> Arrays.asList(controller.fileList.names).contains("Downloads"));
        assertTrue(Arrays.asList(names(activity)).contains("Downloads"));

        // rename it with its edit button
        int position = Arrays.asList(controller.fileList.names).indexOf("Downloads");
        lib3c_browse_edit_item row = (lib3c_browse_edit_item) controller.getView(position, null, list);
        assertEquals("Downloads", row.textView.getText().toString());
        row.findViewById(R.id.cb_browser_edit).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        fields = (LinearLayout) shadowOf(dialog).getView();
        // The edit dialog comes prefilled with the stored path.
        assertEquals("/sdcard/Download", ((EditText) fields.getChildAt(1)).getText().toString());
        ((EditText) fields.getChildAt(0)).setText("Files");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> Arrays.asList(controller.fileList.names).contains("Files"));
        // Renaming replaces the name rather than adding a second row.
        assertFalse(Arrays.asList(controller.fileList.names).contains("Downloads"));

        // delete it after the confirmation
        position = Arrays.asList(controller.fileList.names).indexOf("Files");
        row = (lib3c_browse_edit_item) controller.getView(position, null, list);
        row.findViewById(R.id.cb_browser_delete).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The row is still listed while the dialog is open.
        assertTrue(Arrays.asList(controller.fileList.names).contains("Files"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After the positive button and one idle, the list has dropped the row and is back to its
        // original count. The database removal is polled separately, as it lands later.
        assertFalse(Arrays.asList(controller.fileList.names).contains("Files"));
        assertEquals(count, controller.fileList.names.length);
        waitFor(() -> !Arrays.asList(names(activity)).contains("Files"));
    }
}
