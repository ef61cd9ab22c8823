/*
 * Drives the settings activity under Robolectric. It opens the activity as its shortcut does,
 * walks from the header list into each preference page and back, and checks the help menu, history
 * export, import and migration, the notification shortcut preferences and the theme preferences.
 * Helpers open headers, click preferences and list rows, read raw stored preference values, and
 * write and read battery history per watch node through BatteryHistoryDatabase. Watches are
 * registered with WearableLink.connect before the screen opens. Document requests are answered by
 * handing a temp file's URI back to the activity, and background work is awaited with idleUntil
 * before results are checked.
 */
package ccc71.bw;

import static ccc71.bw.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import app.support.ActivityHelper;
import app.support.AppState;
import app.support.BatteryHistoryDatabase;
import app.support.BatteryRecord;

import ccc71.bw.activities.battery_migrate;
import ccc71.bw.activities.settings;
import ccc71.bw.fragments.general_prefs;
import ccc71.bw.fragments.notification_prefs;
import ccc71.bw.fragments.theme_prefs;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import lib3c.ui.activities.lib3c_activity_control;
import lib3c.ui.settings.fragments.lib3c_header_fragment;
import lib3c.ui.settings.fragments.lib3c_help_fragment;
import lib3c.ui.settings.lib3c_shortcut_service;
import lib3c.ui.settings.prefs.lib3c_list_preference;

/**
 * The settings screen: headers and pages, help, history export/import/migrate, notification and
 * theme preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Base epoch in milliseconds for recorded history. It is a multiple of 1000, so dates that
     * toLocaleString prints to the second parse back to the exact value.
     */
    private static final long T = 1700000000000L;

    /**
     * Every controller open() created, in order; the theme test reads index 0 to reach the
     * activity after it is recreated.
     */
    private final List<ActivityController<settings>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        // the preference store is static: start from this test's application
        AppState.prefStore = null;
    }

    @After
    public void tearDown() {
        // AppCompat keeps the live activities and the night mode in statics shared by the tests
        for (ActivityController<settings> controller : opened) {
            // Skips activities that are already destroyed so destroy runs only once per activity.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // Restores the default night mode and clears the cached theme, usage color, preference
        // store, watch links and shortcut service fields, so the next test starts from defaults.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        AppState.lightTheme = null;
        AppState.cachedUsageColor = null;
        AppState.prefStore = null;
        WearableLink.reset();
        lib3c_shortcut_service.shortcutState = -1;
        lib3c_shortcut_service.notificationId = -1;
    }


    /** Opens settings as the settings shortcut does. */
    private settings open() {
        // setup() runs create, start and resume with the intent ActivityHelper builds for shortcut
        // 1.
        opened.add(Robolectric.buildActivity(settings.class, ActivityHelper.shortcutToIntent(1)).setup());
        return opened.get(opened.size() - 1).get();
    }

    private static Fragment shown(Activity activity) {
        // Idling first commits pending fragment transactions, so the returned fragment is the one
        // currently in settings_container.
        shadowOf(Looper.getMainLooper()).idle();
        return ((settings) activity).getSupportFragmentManager().findFragmentById(R.id.settings_container);
    }

    private static Fragment openHeader(settings activity, String key) {
        ((lib3c_header_fragment) shown(activity)).findPreference(key).performClick();
        // The header click replaces the container content; shown idles and so returns the new
        // page.
        return shown(activity);
    }

    private static Preference pref(Fragment page, int key) {
        // Keys are string resources, resolved through the page before the lookup.
        return ((androidx.preference.PreferenceFragmentCompat) page).findPreference(page.getString(key));
    }

    /** Picks a row of a list preference by clicking its radio button in the dialog. */
    private static void pickRow(lib3c_list_preference list, int row) {
        // Opening the preference creates its dialog, which the preference keeps in its dialog
        // field.
        list.performClick();
        ListView rows = ((androidx.appcompat.app.AlertDialog) list.dialog).getListView();
        // getView with no view to reuse builds a fresh row. Clicking that row's rb_item radio
        // button picks it as a user would, and the idle lets the choice be stored.
        rows.getAdapter().getView(row, null, rows).findViewById(R.id.rb_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object stored(int key) {
        Context context = RuntimeEnvironment.getApplication();
        // Returns the raw stored object, so tests can check whether a value was saved as an
        // Integer, a String or a Boolean.
        return PreferenceManager.getDefaultSharedPreferences(context).getAll().get(context.getString(key));
    }

    private static void record(String node, long time, int level, int current, int plugged) {
        BatteryHistoryDatabase db = new BatteryHistoryDatabase(RuntimeEnvironment.getApplication(), node);
        // Every row gets 3850 and 315 as fixed values; the export and history checks show them as
        // 3850mV and 31.5.
        db.recordBattery(new Date(time), level, 3850, 315, current, plugged, true, level, 0, 0);
        db.close2();
    }

    private static List<String> history(String node) {
        BatteryHistoryDatabase db = new BatteryHistoryDatabase(RuntimeEnvironment.getApplication(), node);
        List<String> rows = new ArrayList<>();
        for (BatteryRecord r : db.loadHistory(0, 0, 0, false, false)) {
            // Each record becomes one comparable line: epoch, level, current, voltage,
            // temperature, plugged code and screen state.
            rows.add(r.date.getTime() + " " + r.level + "% " + r.current + "mA " + r.voltage + "mV " + r.temperature + " " + r.plugged + " " + r.screenOn);
        }
        db.close2();
        return rows;
    }

    private static String inDefaultCharset(String text) {
        // Round-trips the expected text through the default charset. A character that charset
        // cannot encode, such as the degree sign, is then replaced exactly as it is in the written
        // file.
        return new String(text.getBytes(Charset.defaultCharset()), Charset.defaultCharset());
    }

    /** Clicks a general page button and answers the document request with the given file. */
    private static void pickDocument(settings activity, int key, Uri uri) {
        Fragment page = openHeader(activity, "header_general");
        pref(page, key).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        // Export asks for a new document, import for an existing one.
        String action = key == R.string.PREFSKEY_EXPORT_BATTERY ? Intent.ACTION_CREATE_DOCUMENT : Intent.ACTION_OPEN_DOCUMENT;
        assertEquals(action, request.getAction());
        // Returns RESULT_OK with the temp file's URI, as if a document picker had chosen it.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(uri));
    }

    @Test
    public void settingsOpensOnHeadersAndEachHeaderOpensItsPage() {
        settings activity = open();
        PreferenceScreen headers = ((lib3c_header_fragment) shown(activity)).getPreferenceScreen();
        List<String> titles = new ArrayList<>();
        // The first four header preferences must be general, notifications, theme and help, in
        // that order.
        for (int i = 0; i < 4; i++) {
            titles.add(headers.getPreference(i).getTitle().toString());
        }
        assertEquals(Arrays.asList(activity.getString(R.string.prefs_header_general), activity.getString(R.string.prefs_header_notifications),
                activity.getString(R.string.prefs_header_theme), activity.getString(R.string.text_help)), titles);

        String[] keys = {"header_general", "header_notifications", "header_theme", "header_help"};
        Class<?>[] pages = {general_prefs.class, notification_prefs.class, theme_prefs.class, lib3c_help_fragment.class};
        // Each page must open as its own fragment class with at least one preference. Back must
        // return to the header list before the next header is clicked.
        for (int i = 0; i < keys.length; i++) {
            Fragment page = openHeader(activity, keys[i]);
            assertEquals(pages[i], page.getClass());
            assertNotNull(((androidx.preference.PreferenceFragmentCompat) page).getPreferenceScreen().getPreference(0));
            activity.getOnBackPressedDispatcher().onBackPressed();
            assertTrue(shown(activity) instanceof lib3c_header_fragment);
        }
    }

    @Test
    @Config(qualifiers = "w800dp-h600dp")
    public void wideScreenOpensTheFirstHeaderBesideTheList() {
        // With the wide-screen qualifiers, the headers sit in settings_header beside the
        // container, which shows general_prefs at once.
        settings activity = open();
        shadowOf(Looper.getMainLooper()).idle();
        lib3c_header_fragment header = (lib3c_header_fragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_header);
        assertNotNull(header);
        assertTrue(shown(activity) instanceof general_prefs);
        header.findPreference("header_theme").performClick();
        assertTrue(shown(activity) instanceof theme_prefs);
        // Switching pages from the side list replaces the content without adding back-stack
        // entries.
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void helpMenuOpensThePageOfTheShownFragment() {
        settings activity = open();
        // Each case names the header to open first, or null for the header list itself, and the
        // address the help item must view. The back press after each case leaves the opened page
        // before the next one.
        String[][] cases = {{null, "https://3c71.com/wp/?page_id=346"},
                {"header_notifications", "https://support.example/wp/?page_id=348"},
                {"header_help", "https://3c71.com/wp/?page_id=346"}};
        for (String[] c : cases) {
            if (c[0] != null) {
                openHeader(activity, c[0]);
            }
            assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_help));
            // The help item starts an ACTION_VIEW intent whose data is the address for the
            // fragment on screen.
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(c[1], view.getDataString());
            activity.getOnBackPressedDispatcher().onBackPressed();
        }
    }

    @Test
    public void exportWritesEveryWatchHistoryAndShowsTheSavedFile() throws Exception {
        // Two watches are connected before the screen opens, so the export covers both.
        WearableLink.connect("set-1", "Watch 1", null, "battery-data");
        WearableLink.connect("set-2", "Watch 2", null, "battery-data");
        // Watch 1 gets two rows 720000 ms (12 minutes) apart, and watch 2 gets one row with
        // plugged code 2.
        record("set-1", T, 80, -250, 0);
        record("set-1", T + 720000, 78, -240, 0);
        record("set-2", T, 50, 500, 2);
        File file = File.createTempFile("history", ".txt");
        settings activity = open();

        pickDocument(activity, R.string.PREFSKEY_EXPORT_BATTERY, Uri.fromFile(file));

        // The export finishes asynchronously; idleUntil waits until its result dialog appears.
        assertTrue(idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message ends with the saved file's path, and the positive button offers the file
        // explorer.
        assertEquals(activity.getString(R.string.text_battery_history_saved) + " " + file.getPath(), shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.activity_explorer), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // the app writes and reads these files in the default charset
        String text = new String(Files.readAllBytes(file.toPath()), Charset.defaultCharset());
        // Each watch's block is its name followed by its rows, newest first. Watch 1's newest row
        // shows -10.0%/h: going from 80% to 78% in 12 minutes is 2 points in 0.2 hours, a loss of
        // 10 points per hour. Each watch's oldest row shows 0.0%/h, and plugged code 0 prints as
        // unplugged while code 2 prints as usb.
        String w1 = "Watch 1\n"
                + new Date(T + 720000).toLocaleString() + ": 78%,-240mA,-10.0%/h,31.5\u00b0C,3850mV,unplugged,on,," + (T + 720000) + "\n"
                + new Date(T).toLocaleString() + ": 80%,-250mA,0.0%/h,31.5\u00b0C,3850mV,unplugged,on,," + T + "\n";
        String w2 = "Watch 2\n"
                + new Date(T).toLocaleString() + ": 50%,500mA,0.0%/h,31.5\u00b0C,3850mV,usb,on,," + T + "\n";
        // The order of the two watches is not fixed, so either order is accepted.
        assertTrue(text, text.equals(inDefaultCharset(w1 + w2)) || text.equals(inDefaultCharset(w2 + w1)));
    }

    @Test
    public void exportFailureShowsTheFailureMessage() throws Exception {
        WearableLink.connect("set-1", "Watch 1", null, "battery-data");
        record("set-1", T, 80, -250, 0);
        settings activity = open();
        // The path runs through subdirectories that do not exist under a fresh temp directory, so
        // the write fails.
        File missing = new File(Files.createTempDirectory("gone").toFile(), "no/such/dir/history.txt");

        pickDocument(activity, R.string.PREFSKEY_EXPORT_BATTERY, Uri.fromFile(missing));

        assertTrue(idleUntil(() -> ShadowToast.getLatestToast() != null));
        assertEquals(activity.getString(R.string.text_op_failed), ShadowToast.getTextOfLatestToast());
        // A failed export shows only the toast and no saved-file dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void importReplacesTheTimeRangeOfTheConnectedWatch() throws Exception {
        WearableLink.connect("set-1", "Watch 1", null, "battery-data");
        // Three existing rows: one an hour before T, one five minutes after T, and one two hours
        // after T.
        record("set-1", T - 3600000, 90, -100, 0);
        record("set-1", T + 300000, 10, -999, 1);
        record("set-1", T + 7200000, 70, -100, 0);
        File file = File.createTempFile("history", ".txt");
        // The file covers T to T + 30 minutes with three rows, newest first, the same order the
        // export writes.
        Files.write(file.toPath(), ("Watch 1\n"
                // a line without its trailing epoch field: the date prefix gives its time
                + new Date(T + 1800000).toLocaleString() + ": 77%,-230mA,-2.0%/h,31.0\u00b0C,3840mV,unplugged,on\n"
                + new Date(T + 720000).toLocaleString() + ": 78%,-240mA,-10.0%/h,31.5\u00b0C,3850mV,unplugged,on,," + (T + 720000) + "\n"
                + new Date(T).toLocaleString() + ": 80%,-250mA,0.0%/h,30.0\u00b0C,3800mV,wireless,off,reboot," + T + "\n")
                .getBytes(Charset.defaultCharset()));
        settings activity = open();

        pickDocument(activity, R.string.PREFSKEY_IMPORT_BATTERY, Uri.fromFile(file));

        assertTrue(idleUntil(() -> ShadowToast.getLatestToast() != null));
        assertEquals(activity.getString(R.string.text_op_success), ShadowToast.getTextOfLatestToast());
        // The rows outside the imported range survive, while the row at T + 5 minutes falls inside
        // the range and is replaced. Imported rows keep their own voltage and temperature,
        // wireless is stored as plugged code 4 and off as screen off. The row with no epoch field
        // gets exactly T + 30 minutes from its printed date.
        assertEquals(Arrays.asList(
                (T - 3600000) + " 90% -100mA 3850mV 31.5 0 true",
                T + " 80% -250mA 3800mV 30.0 4 false",
                (T + 720000) + " 78% -240mA 3850mV 31.5 0 true",
                (T + 1800000) + " 77% -230mA 3840mV 31.0 0 true",
                (T + 7200000) + " 70% -100mA 3850mV 31.5 0 true"), history("set-1"));
    }

    @Test
    public void importNeedsExactlyOneWatchAndStoresNothingElse() throws Exception {
        File file = File.createTempFile("history", ".txt");
        // A single usb row with no watch-name line.
        Files.write(file.toPath(), (new Date(T).toLocaleString() + ": 80%,-250mA,0.0%/h,31.5\u00b0C,3850mV,usb,on,," + T + "\n")
                .getBytes(Charset.defaultCharset()));

        settings activity = open();
        // With no watch connected, the import fails.
        pickDocument(activity, R.string.PREFSKEY_IMPORT_BATTERY, Uri.fromFile(file));
        assertTrue(idleUntil(() -> ShadowToast.getLatestToast() != null));
        assertEquals(activity.getString(R.string.text_op_failed), ShadowToast.getTextOfLatestToast());

        WearableLink.connect("set-1", "Watch 1", null, "battery-data");
        WearableLink.connect("set-2", "Watch 2", null, "battery-data");
        ShadowToast.reset();
        // pickDocument starts from the header list, so back first leaves the general page.
        activity.getOnBackPressedDispatcher().onBackPressed();
        pickDocument(activity, R.string.PREFSKEY_IMPORT_BATTERY, Uri.fromFile(file));
        assertTrue(idleUntil(() -> ShadowToast.getLatestToast() != null));
        // With two watches connected the import refuses to run, and neither node gets rows.
        assertEquals(activity.getString(R.string.text_too_many_watches), ShadowToast.getTextOfLatestToast());
        assertTrue(history("set-1").isEmpty());
        assertTrue(history("set-2").isEmpty());
    }

    @Test
    public void migrateOpensTheMigrationScreen() {
        settings activity = open();
        Fragment page = openHeader(activity, "header_general");
        // The migrate button starts battery_migrate directly instead of making a document request.
        pref(page, R.string.PREFSKEY_MIGRATE_BATTERY).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(battery_migrate.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void batteryShortcutFollowsTheNotificationShortcutAndTellsTheWatches() throws Exception {
        final List<String> told = new ArrayList<>();
        // The callback records each message sent to the watch as its path plus its payload.
        WearableLink.connect("set-1", "Watch 1", (node, path, data) -> told.add(path + " " + new String(data)), "battery-data");
        settings activity = open();
        Fragment page = openHeader(activity, "header_notifications");
        CheckBoxPreference battery = (CheckBoxPreference) pref(page, R.string.PREFSKEY_SHORTCUT_NOTIFICATION_BATT);
        // The battery shortcut stays disabled until a notification shortcut is chosen.
        assertFalse(battery.isEnabled());

        // Row 1 stores the Integer 0 and enables the battery option. Row 0, picked later, stores
        // -1 and disables it again, so the stored value is the row index minus one.
        pickRow((lib3c_list_preference) pref(page, R.string.PREFSKEY_NOTIFICATION_SHORTCUT), 1);
        assertEquals(0, stored(R.string.PREFSKEY_NOTIFICATION_SHORTCUT));
        assertEquals(0, AppState.getNotificationShortcut(activity));
        assertTrue(battery.isEnabled());

        // Clears earlier service starts, so the next started service is the one this click causes.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        battery.performClick();
        assertEquals(true, stored(R.string.PREFSKEY_SHORTCUT_NOTIFICATION_BATT));
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(lib3c_shortcut_service.class.getName(), service.getComponent().getClassName());
        // The watch is told the new state over /ccc-bw-state asynchronously, hence idleUntil.
        assertTrue(idleUntil(() -> told.contains("/ccc-bw-state 0")));

        pickRow((lib3c_list_preference) pref(page, R.string.PREFSKEY_NOTIFICATION_SHORTCUT), 0);
        assertEquals(-1, stored(R.string.PREFSKEY_NOTIFICATION_SHORTCUT));
        // The option is disabled asynchronously too.
        assertTrue(idleUntil(() -> !battery.isEnabled()));
    }

    @Test
    public void themePreferencesAreStoredWithTheirTypesAndApplied() throws Exception {
        settings activity = open();
        Fragment page = openHeader(activity, "header_theme");

        ((lib3c_list_preference) pref(page, R.string.PREFSKEY_LIGHT_THEME)).setValue("0");
        // The light theme is saved as an Integer even though the list sets a String.
        assertEquals(0, stored(R.string.PREFSKEY_LIGHT_THEME));
        // Idling applies the change: dark mode is forced and the activity is recreated. The old
        // instance is destroyed, and the controller now returns the new one.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppState.isLightTheme());
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertTrue(activity.isDestroyed());
        Activity recreated = opened.get(0).get();
        // The recreated activity has registered itself with lib3c_activity_control.
        assertTrue(lib3c_activity_control.getActivities().contains(recreated));

        // The next preferences are looked up on the recreated activity's page, which is again the
        // theme page.
        page = shown(recreated);
        ((ListPreference) pref(page, R.string.PREFSKEY_USAGE_COLOR)).setValue("#FFFF4444");
        ((ListPreference) pref(page, R.string.PREFSKEY_TEMPERATURE)).setValue("1");
        shadowOf(Looper.getMainLooper()).idle();
        // The usage color stays a String in storage and is read back as its ARGB int. The
        // temperature unit is stored as "1" and read as the int 1.
        assertEquals("#FFFF4444", stored(R.string.PREFSKEY_USAGE_COLOR));
        assertEquals(0xFFFF4444, AppState.getUsageColor());
        assertEquals("1", stored(R.string.PREFSKEY_TEMPERATURE));
        assertEquals(1, AppState.getTemperatureUnit(recreated));
    }
}
