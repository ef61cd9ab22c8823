/*
 * Drives the help page's support-report item on the settings activity and checks what it produces:
 * the mail chooser it launches, the report files written to the data directory's support folder,
 * the log request sent to a connected watch and the reply written back, and the file provider that
 * serves the attachments. report() builds the activity, clicks header_help and then help_report,
 * and waits on the main looper for the chooser. It then maps every attachment URI back to its
 * file, keyed by file name. The preference store, WearableLink, latestMa, logs_in_progress,
 * logLines and the support.test preference are all static, so they are reset around every test to
 * keep one test's state out of the next.
 */
package ccc71.bw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.OpenableColumns;

import androidx.fragment.app.Fragment;

import app.support.ActivityHelper;
import app.support.AppState;
import app.support.BatteryHistoryDatabase;
import app.support.WatchHistoryFragment;

import ccc71.bw.activities.settings;
import ccc71.bw.services.bmw_listener;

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
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import lib3c.files.file_provider;
import lib3c.ui.lib3c_app_settings;
import lib3c.ui.settings.fragments.lib3c_header_fragment;

/**
 * The support report from the help page (issue 11): its files, the watch logs it asks for, the
 * mail that offers it, and file_provider serving the attachments.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportReportTest {
    /**
     * Base time in epoch milliseconds for the battery rows: row i is stamped T + i minutes, so
     * with 1001 rows the newest is T + 1000 * 60000.
     */
    private static final long T = 1700000000000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<settings> controller;

    @Before
    public void setUp() {
        // the preference store is static: start from this test's application
        AppState.prefStore = null;
    }

    @After
    public void tearDown() {
        // Only report() sets controller, so it is still null after the provider test, which never
        // builds an activity.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        // Clears the watch connections and listener state a test may have left behind, so later
        // tests see no watch and an empty log buffer.
        WearableLink.reset();
        WatchHistoryFragment.latestMa = null;
        lib3c_app_settings.logs_in_progress = false;
        bmw_listener.logLines.clear();
        // Resets support.test, which the first test writes as 7, so the value cannot carry into
        // another test's prefs.txt.
        AppState.applyEditor(AppState.editor().setString("support.test", null));
    }

    /** Runs the main looper until the condition holds or the time (ms) passed. */
    private static boolean waitFor(Callable<Boolean> condition, long ms) throws Exception {
        // The deadline is wall-clock time, not the looper's clock, so the limit holds even while
        // looper time stands still.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // idle() runs only main-looper tasks that are already due and does not move the looper
            // clock forward.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            // The real sleep gives the app's background threads time to progress between checks;
            // on timeout the method returns false, and callers assert it.
            Thread.sleep(10);
        }
        return false;
    }

    private static String text(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Reads a provider stream once its transfer thread is done (Robolectric's pipe is a file). */
    private static String read(InputStream in) throws Exception {
        // The provider writes the content on a transfer thread. Joining every thread with that
        // name, for up to 5 s each, ensures the whole content has been written before it is read;
        // reading earlier could return only part of it.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("ParcelFileDescriptor Transfer Thread")) {
                thread.join(5000);
            }
        }
        byte[] buffer = new byte[4096];
        StringBuilder text = new StringBuilder();
        int n;
        // The loop ends at the first read that returns 0 or -1, and each chunk is decoded as UTF-8
        // on its own.
        while ((n = in.read(buffer)) > 0) {
            text.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
        }
        in.close();
        return text.toString();
    }

    /** Clicks the help page's report item and returns the mail offered, by file name of its attachments. */
    private Intent report(HashMap<String, File> attachments) throws Exception {
        // shortcutToIntent(1) gives the intent that opens the settings activity. setup() takes the
        // activity through create, start and resume.
        controller = Robolectric.buildActivity(settings.class, ActivityHelper.shortcutToIntent(1)).setup();
        settings activity = controller.get();
        // Lets the pending fragment transactions run, so the header fragment is in
        // settings_container before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((lib3c_header_fragment) activity.getSupportFragmentManager().findFragmentById(R.id.settings_container)).findPreference("header_help").performClick();
        // The click replaces the header fragment with the help page, which becomes visible only
        // after this idle, so the next lookup returns the help fragment.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment help = activity.getSupportFragmentManager().findFragmentById(R.id.settings_container);
        ((androidx.preference.PreferenceFragmentCompat) help).findPreference("help_report").performClick();

        // A one-element array, because the lambda can only capture an effectively final variable;
        // the assignment inside the condition keeps the first started intent it sees.
        final Intent[] chooser = new Intent[1];
        // The 30 s limit leaves room for the report's own wait for watch logs, which the
        // silent-watch test shows to be at least 10 s.
        assertTrue(waitFor(() -> (chooser[0] = shadowOf(activity).getNextStartedActivity()) != null, 30000));
        assertEquals(Intent.ACTION_CHOOSER, chooser[0].getAction());
        Intent mail = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        // Every attachment must be a content URI of the ccc71.bw.files authority.
        // file_provider.toFilePath turns it back into a path, and a later file with the same name
        // replaces an earlier one in the map.
        for (Uri uri : mail.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM)) {
            assertEquals("content", uri.getScheme());
            assertEquals("ccc71.bw.files", uri.getAuthority());
            File file = new File(file_provider.toFilePath(uri));
            attachments.put(file.getName(), file);
        }
        return mail;
    }

    @Test
    public void reportWritesItsFilesAsksTheWatchForLogsAndOffersTheMail() throws Exception {
        final List<String> asked = new ArrayList<>();
        // The listener is built as Android builds a service, so it is fully set up before the
        // watch callback feeds it replies.
        final bmw_listener listener = Robolectric.buildService(bmw_listener.class).create().get();
        // the watch answers a log request with its lines, delivered to bmw_listener as by Play services
        WearableLink.connect("w1", "Pixel", (node, path, data) -> {
            // A null payload is recorded as empty, which is why the expected request below reads
            // "/ccc-bw-logs " with a trailing space.
            asked.add(path + " " + (data == null ? "" : new String(data)));
            for (String line : new String[] { "start", "watch log", "end" }) {
                // The replies are handed to the listener synchronously inside the app's send,
                // before that send returns.
                listener.onMessageReceived(WearableLink.send(node.getId(), "/ccc-bw-logs", line.getBytes()));
            }
        }, "battery-data");
        BatteryHistoryDatabase db = new BatteryHistoryDatabase(app, "w1");
        // 1001 rows one minute apart, one more than the 1000 the report keeps, so the oldest row
        // (i = 0, at T) must be dropped.
        for (int i = 0; i < 1001; i++) {
            db.recordBattery(new Date(T + i * 60000L), 50, 3850, 315, -200, 0, true, 50, 0, 0);
        }
        db.close2();
        WatchHistoryFragment.latestMa = "-321";
        // Expected in prefs.txt as "support.test = 7" followed by CRLF.
        AppState.applyEditor(AppState.editor().putInt("support.test", 7));

        HashMap<String, File> files = new HashMap<>();
        Intent mail = report(files);

        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("Support Request - " + Build.MODEL, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("support@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.text_request_support)));
        String dir = new File(AppState.getDataDirectory(app), "support").getCanonicalPath();
        // The battery history file is named from the node id and its display name; the log file is
        // named from the node id alone.
        for (String name : new String[] { "prefs.txt", "app_info.txt", "app_extra_info.txt", "battery_history_w1_Pixel.txt", "logcat_w1.txt" }) {
            assertNotNull(name, files.get(name));
            assertEquals(dir, files.get(name).getParentFile().getCanonicalPath());
        }
        assertTrue(text(files.get("prefs.txt")).contains("support.test = 7\r\n"));
        String info = text(files.get("app_info.txt"));
        assertTrue(info.startsWith("App Package: ccc71.bw"));
        assertTrue(info.contains("Build: " + Build.MANUFACTURER + " - " + Build.MODEL));
        assertEquals("-321\r\n", text(files.get("app_extra_info.txt")));
        // newest first, the 1000 newest rows
        String[] lines = text(files.get("battery_history_w1_Pixel.txt")).split("\n");
        assertEquals(1000, lines.length);
        assertTrue(lines[0].endsWith("," + (T + 1000 * 60000L)));
        assertTrue(lines[999].endsWith("," + (T + 60000L)));
        // Exactly one log request, sent to the only connected watch.
        assertEquals("[/ccc-bw-logs ]", asked.toString());
        // Of the three replies, only the line between start and end is kept, written with a
        // trailing newline.
        assertEquals("watch log\n", text(files.get("logcat_w1.txt")));
    }

    @Test
    public void silentWatchIsAwaitedAboutTenSecondsThenLeftOut() throws Exception {
        // With no callback the watch never replies, so no end message ever arrives.
        WearableLink.connect("w2", "Silent", null, "battery-data");
        // SystemClock in Robolectric follows the looper's clock, so the difference measures the
        // report's wait in looper time.
        long start = SystemClock.uptimeMillis();

        HashMap<String, File> files = new HashMap<>();
        report(files);

        assertTrue(SystemClock.uptimeMillis() - start >= 10000);
        // The flag is still set because no end message cleared it; the report goes out anyway,
        // only without logcat_w2.txt.
        assertTrue(lib3c_app_settings.logs_in_progress);
        assertTrue(files.containsKey("app_extra_info.txt"));
        assertFalse(files.containsKey("logcat_w2.txt"));
    }

    @Test
    public void providerServesAHandedOutFileAndNothingForAnUnknownOne() throws Exception {
        File file = new File(app.getFilesDir(), "served.txt");
        Files.write(file.toPath(), "served content".getBytes(StandardCharsets.UTF_8));
        // Produces a content URI for the absolute path; the provider is then reached only through
        // the resolver, as a mail app would reach it.
        Uri uri = file_provider.getUri(app, file.getAbsolutePath());
        ContentResolver resolver = app.getContentResolver();

        Cursor cursor = resolver.query(uri, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("served.txt", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        // 14 is the UTF-8 byte length of "served content" (6 + 1 + 7).
        assertEquals(14, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        cursor.close();
        assertEquals("text/plain", resolver.getType(uri));
        assertEquals("served content", read(resolver.openInputStream(uri)));

        // an unknown file: size 0, and its transfer fails, closing the stream empty
        Uri missing = file_provider.getUri(app, new File(app.getFilesDir(), "missing.txt").getAbsolutePath());
        cursor = resolver.query(missing, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(0, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        cursor.close();
        // The failed transfer closes the pipe without any data, so read() returns an empty string,
        // and the failure is logged under tag 3c.files.
        assertEquals("", read(resolver.openInputStream(missing)));
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("3c.files")) {
            // The OR-assignment makes any matching log entry count, wherever it falls in the list.
            logged |= item.msg.startsWith("file_provider.writing failed");
        }
        assertTrue(logged);
    }
}
