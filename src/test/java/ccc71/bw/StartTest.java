/*
 * Robolectric tests for the application's start and its first screens. They check that the
 * start-up job on BaseTask's shared executor sets the theme, language, crash log and crash
 * handler, and starts the shortcut service when that preference asks for it. They check that
 * language and night-mode changes re-create open screens, and that battery_tabs, watch_tabs and
 * device_watch build their tabs and views without logging an error. Preferences, the cached theme
 * flag, the default locale and the WearableLink connections are static and outlive a test, so
 * setUp snapshots them and tearDown puts them back. Background work is awaited with idleUntil
 * rather than assumed finished.
 */
package ccc71.bw;

import static ccc71.bw.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.wearable.WearableLink;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Locale;
import java.util.concurrent.Callable;

import app.support.AppState;
import app.support.BackgroundTask;
import app.support.BaseTask;
import app.support.CrashHandler;
import app.support.FragmentEntry;
import app.support.PrefsEditor;
import app.support.SplitSupport;
import app.support.TabbedActivity;
import ccc71.bw.activities.battery_tabs;
import ccc71.bw.activities.device_watch;
import ccc71.bw.activities.watch_tabs;
import lib3c.lib3c_root;
import lib3c.ui.activities.lib3c_activity_control;
import lib3c.ui.settings.lib3c_shortcut_service;

/**
 * The app's start (application, start-up job), configuration changes and the first screens.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Default locale before the test; the language tests change Locale.getDefault, and tearDown
     * restores it from here.
     */
    private Locale locale;
    private Map<String, Object> prefs;

    @Before
    public void setUp() {
        locale = Locale.getDefault();
        // Copied into a new map, so later commits during the test cannot alter the snapshot that
        // tearDown writes back.
        prefs = new HashMap<>(AppState.getPrefs().values);
    }

    @After
    public void tearDown() {
        // Drops any watch a test connected, such as watch-1 in
        // batteryTabsStartsWithAndWithoutWatch, so later tests start with no watch.
        WearableLink.reset();
        Locale.setDefault(locale);
        // AppState's preference store and theme outlive the test: put back what it found
        PrefsEditor editor = AppState.editor();
        // Keys created since setUp are queued with a null value, and then every snapshot value is
        // queued over them, so one commit returns the store to its starting keys and values.
        for (String key : new ArrayList<>(AppState.getPrefs().values.keySet())) {
            if (!prefs.containsKey(key)) {
                editor.changes.put(key, null);
            }
        }
        editor.changes.putAll(prefs);
        editor.commit();
        // The night-mode test clears this flag in the same way after changing the theme
        // preference, so the next test reads its theme from the restored preferences.
        AppState.lightTheme = null;
    }


    /** Sets an Integer or String preference through the app's own editor. */
    private static void setPref(int keyId, Object value) {
        // The key comes from a string resource. A value that is not an Integer is cast to String,
        // so any other type throws ClassCastException.
        String key = RuntimeEnvironment.getApplication().getString(keyId);
        PrefsEditor editor = AppState.editor();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else {
            editor.setString(key, (String) value);
        }
        editor.commit();
    }

    /**
     * Both fields are read under the executor's monitor, so they come from one moment. The result
     * is true only when no task runs and none waits.
     */
    private static boolean workersIdle() {
        synchronized (BaseTask.executor) {
            return BaseTask.executor.active == 0 && BaseTask.executor.pending.isEmpty();
        }
    }

    /** Waits for the start-up job: it sets the theme, then ends. */
    private static void awaitStartUp(Application app) throws Exception {
        // The theme alone is not enough, because the job can still be running after it sets the
        // theme. Requiring idle workers means the job has ended. A timeout makes idleUntil false
        // and fails the assertion.
        assertTrue(idleUntil(() -> app.getBaseContext().getThemeResId() == R.style.AppTheme && workersIdle()));
    }

    @Test
    public void appStartRunsStartUpJob() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof bw_application);
        // attachBaseContext: split support set up, no split installed
        assertTrue(((SplitSupport) SplitSupport.instance.get()).getSplitNames().isEmpty());
        // onCreate
        assertSame(app, lib3c_root.getAppContext());
        assertNotNull(lib3c_activity_control.instance);
        // Everything asserted below is set by the job, so it must have finished first.
        awaitStartUp(app);

        // language, from the configuration when none is chosen
        assertEquals(app.getResources().getConfiguration().locale.getLanguage(), ((bw_application) app).language);
        // crash-log file in the data directory, its folder made, the crash handler installed
        assertEquals(AppState.getDataDirectory(app) + "support/crash_reports.txt", AppState.logFilePath);
        assertTrue(new File(AppState.logFilePath).getParentFile().isDirectory());
        assertSame(AppState.crashHandler, Thread.getDefaultUncaughtExceptionHandler());
        assertTrue(AppState.crashHandler instanceof CrashHandler);
        assertEquals("1.0", AppState.logSessionName);
        // theme on the application and the root context
        assertEquals(R.style.AppTheme, lib3c_root.getContext().getThemeResId());
        // no notification shortcut: no shortcut service
        assertNull(shadowOf(app).getNextStartedService());

        // an uncaught exception on any thread is written to the crash file, then passed on
        Thread.UncaughtExceptionHandler previous = AppState.defaultHandler;
        List<Throwable> passedOn = new ArrayList<>();
        // The crash handler hands the throwable on to whatever AppState.defaultHandler holds at
        // crash time. Replacing it collects the deliberate exception here instead of passing it to
        // the runner's handler.
        AppState.defaultHandler = (thread, ex) -> passedOn.add(ex);
        try {
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("boom on a worker");
            });
            thread.start();
            // The uncaught handler runs on the dying thread before it ends, so after the join the
            // file and the list are filled. The 5 s bound stops a stuck thread from hanging the
            // test.
            thread.join(5000);
        } finally {
            // Restored in finally, so a failed join cannot leave the collecting lambda installed
            // for later tests.
            AppState.defaultHandler = previous;
        }
        String report = new String(Files.readAllBytes(new File(AppState.logFilePath).toPath()), StandardCharsets.UTF_8);
        assertTrue(report.contains("Crash report"));
        assertTrue(report.contains("IllegalStateException: boom on a worker"));
        assertEquals("boom on a worker", passedOn.get(0).getMessage());
    }

    @Test
    public void startUpJobRulesShortcutLanguageHandlerOnce() throws Exception {
        bw_application app = (bw_application) RuntimeEnvironment.getApplication();
        awaitStartUp(app);
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.UncaughtExceptionHandler previous = AppState.defaultHandler;

        // a second start: a chosen language, a notification shortcut, another theme to replace
        setPref(R.string.PREFSKEY_LANGUAGE, "de");
        // With this value set before the second run, the job starts lib3c_shortcut_service. The
        // first run started no service.
        setPref(R.string.PREFSKEY_NOTIFICATION_SHORTCUT, 2);
        // A different theme makes awaitStartUp pass only after the new job has set AppTheme again,
        // not straight away.
        app.setTheme(android.R.style.Theme_Black);
        // Constructing a BackgroundTask runs the start-up job a second time on the executor.
        new BackgroundTask(app);
        awaitStartUp(app);

        // Takes the oldest started-service intent not yet read. The first run started none, so
        // this one comes from the second run.
        Intent started = shadowOf(app).getNextStartedService();
        assertNotNull(started);
        assertEquals(lib3c_shortcut_service.class.getName(), started.getComponent().getClassName());
        assertEquals("de", app.language);
        // the crash handler is installed once: neither it nor the kept handler is replaced
        assertSame(handler, Thread.getDefaultUncaughtExceptionHandler());
        assertSame(previous, AppState.defaultHandler);
    }

    /** Starts a battery_tabs screen and waits for its tabs. */
    private static ActivityController<battery_tabs> openTabs() throws Exception {
        // setup runs the activity through create, start and resume. Its tabs are filled
        // afterwards, so the helper waits for the one tab.
        ActivityController<battery_tabs> controller = Robolectric.buildActivity(battery_tabs.class).setup();
        assertTrue(idleUntil(() -> controller.get().tabs.size() == 1));
        return controller;
    }

    private static Configuration current(Application app) {
        // A copy, so callers can edit uiMode without touching the configuration the resources
        // hold.
        return new Configuration(app.getResources().getConfiguration());
    }

    /** The system applies a new configuration to the resources, then tells the application. */
    private static void change(bw_application app, Configuration config) {
        // Resources get the configuration before the application is told, as the system does.
        // Idling the main looper then runs any re-creation the application posted.
        app.getResources().updateConfiguration(config, app.getResources().getDisplayMetrics());
        app.onConfigurationChanged(config);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void languageChangeResetsLocaleAndRefreshesScreens() throws Exception {
        bw_application app = (bw_application) RuntimeEnvironment.getApplication();
        awaitStartUp(app);
        ActivityController<battery_tabs> tabs = openTabs();
        battery_tabs first = tabs.get();
        // Picks a language that differs from the current one, so the change is real. For example,
        // a current "fr" gives "de", and anything else gives "fr".
        String other = "fr".equals(app.language) ? "de" : "fr";

        setPref(R.string.PREFSKEY_LANGUAGE, other);
        // The configuration passed in is unchanged, so the switch to the other language can only
        // come from the preference.
        change(app, current(app));

        assertEquals(other, app.language);
        assertEquals(other, Locale.getDefault().getLanguage());
        assertEquals(other, app.getResources().getConfiguration().locale.getLanguage());
        // the open screen is created again
        assertNotSame(first, tabs.get());
        assertTrue(first.isDestroyed());
    }

    @Test
    public void nightModeChangeFollowedOnlyWhenThemeFollowsSystem() throws Exception {
        bw_application app = (bw_application) RuntimeEnvironment.getApplication();
        awaitStartUp(app);
        String infoKey = app.getString(R.string.PREFSKEY_LOG_INFO_COLOR);
        // A marker colour that no palette uses, so any overwrite by the night colours shows up.
        setPref(R.string.PREFSKEY_LOG_INFO_COLOR, "#FF000001");
        ActivityController<battery_tabs> tabs = openTabs();
        battery_tabs first = tabs.get();

        // same language and night mode: nothing changes
        change(app, current(app));
        // a theme chosen explicitly (light): the night mode is not followed
        setPref(R.string.PREFSKEY_LIGHT_THEME, 1);
        // The cached theme flag is cleared so the explicit light choice just stored is read again.
        AppState.lightTheme = null;
        Configuration night = current(app);
        // Clears only the night bits and sets them to night, keeping the other uiMode bits such as
        // the device type.
        night.uiMode = (night.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | Configuration.UI_MODE_NIGHT_YES;
        change(app, night);
        assertEquals("#FF000001", AppState.getPrefs().getString(infoKey, null));
        assertSame(first, tabs.get());
        assertFalse(first.isDestroyed());

        // theme follows the system: night colours, theme reloaded, screens created again
        setPref(R.string.PREFSKEY_LIGHT_THEME, -1);
        // The resources already hold night from the earlier change. Going to day first makes the
        // following night a real change.
        Configuration day = current(app);
        day.uiMode = (day.uiMode & ~Configuration.UI_MODE_NIGHT_MASK) | Configuration.UI_MODE_NIGHT_NO;
        change(app, day);
        change(app, night);
        // The marker was replaced by the night palette's info colour.
        assertEquals("#FF6060FF", AppState.getPrefs().getString(infoKey, null));
        assertFalse(AppState.isLightTheme());
        assertNotSame(first, tabs.get());
        assertTrue(first.isDestroyed());
    }

    private static List<String> tabTexts(TabbedActivity activity) {
        List<String> texts = new ArrayList<>();
        // Each child of the tab strip is read as a TextView. Any other view type throws
        // ClassCastException.
        for (int i = 0; i < activity.tabStrip.tabsLayout.getChildCount(); i++) {
            View tab = activity.tabStrip.tabsLayout.getChildAt(i);
            texts.add(((TextView) tab).getText().toString());
        }
        return texts;
    }

    /** Nothing was logged as an error while the screen started. */
    private static void assertNoError() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The tag and message become the failure text, so a failing run names the error that
            // was logged.
            assertTrue(item.tag + ": " + item.msg, item.type < Log.ERROR);
        }
    }

    @Test
    public void batteryTabsStartsWithAndWithoutWatch() throws Exception {
        // With no watch connected, only the alert-rules tab is shown and no battery ids are known.
        battery_tabs none = Robolectric.buildActivity(battery_tabs.class).setup().get();
        assertTrue(idleUntil(() -> none.tabs.size() == 1 && none.pager.getAdapter() != null));
        assertEquals("watches", ((FragmentEntry) none.tabs.get(0)).title);
        assertEquals("[Alert rules]", tabTexts(none).toString());
        assertTrue(none.batteryIds.isEmpty());

        // Registers a watch node with a listener that does nothing. The activity built next sees
        // it and adds a tab for it.
        WearableLink.connect("watch-1", "Watch 1", (node, path, data) -> { }, "battery-data");
        battery_tabs one = Robolectric.buildActivity(battery_tabs.class).setup().get();
        assertTrue(idleUntil(() -> one.tabs.size() == 2 && one.pager.getAdapter() != null));
        // For a watch tab, title holds the node id and key holds the node name, as the assertions
        // show.
        FragmentEntry watch = (FragmentEntry) one.tabs.get(1);
        assertEquals("watch-1", watch.title);
        assertEquals("Watch 1", watch.key);
        assertEquals("[Alert rules, Watch 1]", tabTexts(one).toString());
        assertTrue(one.batteryIds.contains("watch-1"));
        assertNoError();
    }

    @Test
    public void watchTabsStartsWithNode() throws Exception {
        // The node id and name come only from these extras. The title and the tab label below use
        // the name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), watch_tabs.class)
                .putExtra("node_id", "watch-7").putExtra("node_name", "Watch 7");
        watch_tabs activity = Robolectric.buildActivity(watch_tabs.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Watch 7", activity.getTitle().toString());
        assertEquals(1, activity.tabs.size());
        FragmentEntry entry = (FragmentEntry) activity.tabs.get(0);
        // The entry's title is the node id appended to the fixed prefix.
        assertEquals("watch_capacitywatch-7", entry.title);
        assertEquals("watch-7", entry.args.getString("node_id"));
        assertEquals("[Watch 7]", tabTexts(activity).toString());
        assertNotNull(activity.findViewById(R.id.realtabcontent));
        assertNoError();
    }

    @Test
    public void deviceWatchStartsAsNewRule() throws Exception {
        // Started with no extras, the screen opens a new rule: no id, no condition, default alert
        // settings.
        device_watch activity = Robolectric.buildActivity(device_watch.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(activity.watchId);
        assertNull(activity.watchConfig.condition);
        assertNotNull(activity.watchConfig.alert);
        // one empty row to add a condition, OK disabled until a condition exists
        assertEquals(1, activity.conditionsLayout.getChildCount());
        assertTrue(activity.rowConditions.isEmpty());
        assertFalse(activity.okButton.isEnabled());
        assertNotNull(activity.findViewById(R.id.button_cancel));
        assertNoError();
    }
}
