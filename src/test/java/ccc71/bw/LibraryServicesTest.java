package ccc71.bw;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.support.ActionHandler;
import app.support.AppKeyState;
import app.support.AppState;
import app.support.BaseTask;
import app.support.BatteryStore;
import app.support.BillingConnection;
import app.support.BillingHolder;
import app.support.BrowseController;
import app.support.BrowseEntry;
import app.support.FileBrowserFragment;
import app.support.FavoritesDb;
import app.support.RefCountedDatabase;
import app.support.ScheduledTask;
import app.support.ScreenListener;
import app.support.YesNoDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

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
import lib3c.ui.browse.ilib3c_ui_browse_listener;
import lib3c.ui.browse.widgets.lib3c_browse_edit_item;
import lib3c.ui.browse.widgets.lib3c_browse_item;
import lib3c.ui.browse.widgets.lib3c_browse_new_fav_item;

/**
 * The toolbox services, receivers and file-browser widgets, each from its Android start.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryServicesTest {
    @After
    public void tearDown() throws Exception {
        lib3c_screen_receiver.screenListeners.clear();
        lib3c_ui_receiver.actionHandlers.clear();
        YesNoDialog.shownRequests.clear();
        BillingConnection.setPurchased("multi_watch", false);
        BillingHolder.client = null;
        TestReceiver.needed = false;
        // the key check is made again by the next test
        Field keyChecked = AppKeyState.class.getDeclaredField("keyChecked");
        keyChecked.setAccessible(true);
        keyChecked.set(null, null);
    }

    /** Runs the main looper until the condition holds (background tasks post their results). */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call())
                return;
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met");
    }

    /** Waits until the self-starting background tasks (BaseTask) are done. */
    private static void waitForTasks() throws Exception {
        waitFor(() -> BaseTask.executor.active == 0 && BaseTask.executor.pending.isEmpty());
    }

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

    @Test
    public void profileServiceAppliesStoredProfile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppState.initPrefs(app);
        long id = addProfile(app, "Night", "cpu=low", 0);
        // the app is running: the switch is shown and told to the UI
        lib3c_activity_control.add(Robolectric.buildActivity(Activity.class).setup().get());
        final boolean[] refreshed = {false};
        lib3c_ui_receiver.actionHandlers.put("ccc71.at.refresh.profile", new ActionHandler() {
            @Override
            public void onResult(boolean success) {
                refreshed[0] = success;
            }
        });

        final ServiceController<lib3c_profile_service> service = Robolectric.buildService(lib3c_profile_service.class,
                new Intent(app, lib3c_profile_service.class).setAction("lib3c_profile_service").putExtra("ccc71.at.profile.id", id));
        service.create().startCommand(0, 1);
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        assertEquals(id, AppState.getPrefs().getLong("prefskey.profile.id", -1));
        assertEquals("cpu=low", AppState.getPrefs().getString("prefskey.profile.config", null));
        assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" Night"));
        Intent refresh = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("ccc71.at.refresh.profile", refresh.getAction());
        new lib3c_ui_receiver().onReceive(app, refresh);
        assertTrue(refreshed[0]);

        // -2 applies the stored profile again
        final ServiceController<lib3c_profile_service> again = Robolectric.buildService(lib3c_profile_service.class,
                new Intent(app, lib3c_profile_service.class).putExtra("ccc71.at.profile.id", -2L).putExtra("profile.boot", true));
        again.create().startCommand(0, 2);
        waitFor(() -> shadowOf(again.get()).isStoppedBySelf());
        assertEquals(id, AppState.getPrefs().getLong("prefskey.profile.id", -1));

        // a reset clears the active profile and keeps it as the watch profile
        final ServiceController<lib3c_profile_service> reset = Robolectric.buildService(lib3c_profile_service.class,
                new Intent(app, lib3c_profile_service.class).putExtra("ccc71.at.profile.id", id).putExtra("profile.reset", true));
        reset.create().startCommand(0, 3);
        waitFor(() -> shadowOf(reset.get()).isStoppedBySelf());
        assertEquals(-1, AppState.getPrefs().getLong("prefskey.profile.id", 0));
        assertEquals(id, AppState.getPrefs().getLong("prefskey.watch.profile.id", -1));
    }

    private static ScheduledTask daily(int hour) {
        ScheduledTask task = new ScheduledTask(null);
        task.scheduleType = 4;
        task.time.setHours(hour);
        task.time.setMinutes(0);
        return task;
    }

    @Test
    public void bootAndShutdown() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final PackageManager pm = app.getPackageManager();
        final ComponentName receiver = new ComponentName(app, lib3c_boot_receiver.class);
        BatteryStore store = new BatteryStore(app, 4);
        store.addSchedule(daily(3));
        store.close2();
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        // boot: the boot handler sets the schedules' alarm again and the receiver disables itself
        new lib3c_boot_receiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        waitFor(() -> pm.getComponentEnabledSetting(receiver) == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                && alarms.peekNextScheduledAlarm() != null);

        // shutdown: the shared databases are closed
        new BatteryStore(app, 4).getDatabase();
        new lib3c_boot_receiver().onReceive(app, new Intent(Intent.ACTION_SHUTDOWN));
        waitFor(() -> RefCountedDatabase.databases.isEmpty());

        // the boot service does the boot part and stops
        pm.setComponentEnabledSetting(receiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, 0);
        ServiceController<lib3c_boot_service> service = Robolectric.buildService(lib3c_boot_service.class,
                new Intent(Intent.ACTION_BOOT_COMPLETED));
        service.create().startCommand(0, 1);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(receiver));
    }

    @Test
    public void schedulesRunMergedAndArmTheAlarm() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ScheduledTask first = daily(4);
        first.backupEnabled = true;
        first.backupName = "a";
        ScheduledTask second = daily(4);
        second.profileId = 7;
        second.backupName = "b";

        // the merged task switches to the profile of the schedules
        new lib3c_task_receiver().onReceive(app, new Intent(app, lib3c_task_receiver.class)
                .putExtra("ccc71.at.schedules", new String[]{first.toString(), second.toString()}));
        waitForTasks();
        Intent profile = shadowOf(app).getNextStartedService();
        assertEquals(lib3c_profile_service.class.getName(), profile.getComponent().getClassName());
        assertEquals(7, profile.getLongExtra("ccc71.at.profile.id", -1));

        // a start-up schedule is kept in the schedule table, and the alarm is set for it
        ScheduledTask boot = daily(5);
        boot.runOnBoot = true;
        boot.cleanMemory = true;
        new lib3c_task_receiver().onReceive(app, new Intent(app, lib3c_task_receiver.class)
                .putExtra("ccc71.at.schedules", new String[]{boot.toString()}));
        BatteryStore store = new BatteryStore(app, 4);
        ArrayList<ScheduledTask> stored = store.getSchedules();
        store.close2();
        assertEquals(1, stored.size());
        assertTrue(stored.get(0).runOnBoot && stored.get(0).cleanMemory);
        waitFor(() -> alarms.peekNextScheduledAlarm() != null);
        assertEquals(stored.get(0).nextRunDate().getTime(), alarms.peekNextScheduledAlarm().triggerAtTime);

        // no schedule left: the alarm is cancelled
        store = new BatteryStore(app, 4);
        store.getDatabase().delete("schedule", null, null);
        store.close2();
        new lib3c_task_receiver().onReceive(app, new Intent(app, lib3c_task_receiver.class));
        waitFor(() -> alarms.peekNextScheduledAlarm() == null);
    }

    @Test
    public void screenReceiverTellsListeners() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final ArrayList<String> events = new ArrayList<>();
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
        assertEquals(Arrays.asList("off-bg", "off", "on-bg", "on"), events);
    }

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
        assertFalse(AppKeyState.isVerified(app));
        new lib3c_ui_receiver().onReceive(app, new Intent("recreate"));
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
        new lib3c_ui_receiver().onReceive(app, new Intent("some.action"));
        new lib3c_ui_receiver().onReceive(app, new Intent("other.action"));
        assertEquals(1, calls[0]);
    }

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

    public static class TestService extends permanent_service {
        public static int started = 0;
        public static int stopped = 0;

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
            stopped++;
        }
    }

    @Test
    public void permanentServicePattern() {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        ComponentName receiver = new ComponentName(app, TestReceiver.class);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        TestReceiver.needed = true;
        new TestReceiver().updateComponentState(app);
        assertEquals(TestService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(receiver));

        ServiceController<TestService> service = Robolectric.buildService(TestService.class).create();
        service.startCommand(0, 1);
        assertEquals(1, TestService.started);
        // destroyed while needed: a restart is scheduled
        service.destroy();
        assertNotNull(alarms.peekNextScheduledAlarm());

        TestReceiver.needed = false;
        new TestReceiver().updateComponentState(app);
        assertEquals(TestService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(receiver));
    }

    @Test
    public void uiServiceBindsItsInterface() {
        IBinder binder = Robolectric.buildService(ui_service.class).create().get().onBind(new Intent());
        assertSame(binder, binder.queryLocalInterface("lib3c.services.ui_interface"));
    }

    @Test
    public void graphicHistoryParcelRoundTrip() {
        lib3c_graphic_history history = new lib3c_graphic_history();
        history.samples = new ArrayList();
        history.samples.add(new int[]{1, 20});
        history.samples.add(new int[]{2, 40});
        Parcel parcel = Parcel.obtain();
        history.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        lib3c_graphic_history copy = lib3c_graphic_history.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertEquals(2, copy.samples.size());
        assertArrayEquals(new int[]{1, 20}, (int[]) copy.samples.get(0));
        assertArrayEquals(new int[]{2, 40}, (int[]) copy.samples.get(1));
    }

    @Test
    public void folderBrowserListsFoldersFirst() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File root = new File(activity.getCacheDir(), "browse");
        new File(root, "c").mkdirs();
        new File(root, "a").mkdirs();
        new File(root, "b.txt").createNewFile();
        final BrowseEntry[] picked = {null};
        final FileBrowserFragment browser = new FileBrowserFragment(activity, "Pick", root.getPath(), new ilib3c_ui_browse_listener() {
            public void onSelected(BrowseEntry result) { picked[0] = result; }
            public void onCancelled() { }
            public int getIcon(BrowseEntry entry) { return 0; }
        });
        browser.show();
        waitFor(() -> !browser.refreshLayout.isRefreshing());
        ArrayList<String> names = new ArrayList<>();
        for (BrowseEntry entry : browser.entries)
            names.add(entry.getName());
        // the parent folder, then the folders, then the files
        assertEquals(Arrays.asList(root.getParentFile().getName(), "a", "c", "b.txt"), names);
        assertEquals(4, browser.gridView.getAdapter().getCount());

        // a folder opens; the select button picks the folder shown
        browser.onItemClick(browser.gridView, null, 1, 1);
        waitFor(() -> !browser.refreshLayout.isRefreshing());
        assertEquals(new File(root, "a").getPath(), browser.provider.getPath());
        browser.findViewById(R.id.browse_select).performClick();
        assertEquals(new File(root, "a").getPath(), picked[0].getPath());
    }

    private static String[] names(Context context) {
        FavoritesDb db = new FavoritesDb(context, 0);
        String[] names = db.getFavoriteNames();
        db.close2();
        return names;
    }

    @Test
    public void browseWidgetsEditFavorites() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        lib3c_browse_item item = new lib3c_browse_item(activity, R.drawable.lib3c_browse_folder, "Music");
        assertEquals("Music", item.textView.getText().toString());
        assertNotNull(item.imageView.getDrawable());

        final BrowseController controller = new BrowseController(activity);
        ListView list = new ListView(activity);
        list.setAdapter(controller);
        activity.setContentView(list);
        assertTrue(Arrays.asList(controller.fileList.names).contains("System"));
        int count = controller.fileList.names.length;

        // add a favourite through the last row
        lib3c_browse_new_fav_item add = (lib3c_browse_new_fav_item) controller.getView(count, null, list);
        add.onClick(add.newButton);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout fields = (LinearLayout) shadowOf(dialog).getView();
        ((EditText) fields.getChildAt(0)).setText("Downloads");
        ((EditText) fields.getChildAt(1)).setText("/sdcard/Download");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> Arrays.asList(controller.fileList.names).contains("Downloads"));
        assertTrue(Arrays.asList(names(activity)).contains("Downloads"));

        // rename it with its edit button
        int position = Arrays.asList(controller.fileList.names).indexOf("Downloads");
        lib3c_browse_edit_item row = (lib3c_browse_edit_item) controller.getView(position, null, list);
        assertEquals("Downloads", row.textView.getText().toString());
        row.findViewById(R.id.cb_browser_edit).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        fields = (LinearLayout) shadowOf(dialog).getView();
        assertEquals("/sdcard/Download", ((EditText) fields.getChildAt(1)).getText().toString());
        ((EditText) fields.getChildAt(0)).setText("Files");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> Arrays.asList(controller.fileList.names).contains("Files"));
        assertFalse(Arrays.asList(controller.fileList.names).contains("Downloads"));

        // delete it after the confirmation
        position = Arrays.asList(controller.fileList.names).indexOf("Files");
        row = (lib3c_browse_edit_item) controller.getView(position, null, list);
        row.findViewById(R.id.cb_browser_delete).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(Arrays.asList(controller.fileList.names).contains("Files"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(Arrays.asList(controller.fileList.names).contains("Files"));
        assertEquals(count, controller.fileList.names.length);
        waitFor(() -> !Arrays.asList(names(activity)).contains("Files"));
    }
}
