package ccc71.bw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.os.ParcelFileDescriptor;

import androidx.fragment.app.FragmentActivity;

import app.support.AppState;
import app.support.PrefsEditor;
import app.support.SupportFileWriter;
import app.support.SupportReportTask;

import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.WearableLink;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ccc71.bw.services.bmw_listener;
import lib3c.files.file_provider;
import lib3c.ui.lib3c_app_settings;

/**
 * The support report: its files, the watch logs it asks for, the mail that sends it and the
 * provider that serves its attachments.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportReportTest {
    @After
    public void tearDown() {
        WearableLink.reset();
    }

    private static String read(InputStream in) throws Exception {
        byte[] buffer = new byte[4096];
        StringBuilder text = new StringBuilder();
        int n;
        while ((n = in.read(buffer)) > 0)
            text.append(new String(buffer, 0, n, StandardCharsets.UTF_8));
        in.close();
        return text.toString();
    }

    @Test
    public void writerAttachesItsFilesAndOffersTheMail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String dir = app.getFilesDir() + "/report";
        SupportFileWriter writer = new SupportFileWriter(app);
        BufferedOutputStream os = writer.openFile(dir + "/support/prefs.txt");
        writer.writeLine(os, "a = 1\r\n");
        os.close();
        writer.attachments.add(dir + "/support/missing.txt");
        writer.subject = "Support Request - test";
        writer.recipient = "support@app.example";
        writer.setMessage("message");

        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("Support Request - test", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        ArrayList<Uri> uris = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // the missing file is left out
        assertEquals(1, uris.size());
        assertEquals(dir + "/support/prefs.txt", file_provider.toFilePath(uris.get(0)));
        assertEquals("a = 1\r\n", new String(Files.readAllBytes(new File(dir + "/support/prefs.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void providerServesAFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "served.txt");
        Files.write(file.toPath(), "served content".getBytes(StandardCharsets.UTF_8));
        Uri uri = file_provider.getUri(app, file.getAbsolutePath());
        file_provider provider = new file_provider();

        Cursor cursor = provider.query(uri, null, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("served.txt", cursor.getString(0));
        assertEquals(file.length(), cursor.getLong(1));
        cursor.close();
        ParcelFileDescriptor fd = provider.openFile(uri, "r");
        // Robolectric's pipe is a file: let the transfer end before reading
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("ParcelFileDescriptor Transfer Thread"))
                thread.join(5000);
        }
        assertEquals("served content", read(new ParcelFileDescriptor.AutoCloseInputStream(fd)));
    }

    @Test
    public void appFilesAskEachWatchForItsLogs() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        final bmw_listener listener = Robolectric.buildService(bmw_listener.class).create().get();
        // the watch answers a log request with its lines, delivered to bmw_listener as by Play services
        WearableLink.connect("n1", "Watch", new WearableLink.NodeHandler() {
            @Override
            public void onMessage(Node node, String path, byte[] data) {
                if (path.equals("/ccc-bw-logs")) {
                    for (String line : new String[] { "start", "watch log", "end" })
                        listener.onMessageReceived(WearableLink.send(node.getId(), "/ccc-bw-logs", line.getBytes()));
                }
            }
        }, "battery-data");
        final String dir = AppState.getDataDirectory(app);
        final SupportFileWriter writer = new SupportFileWriter(app);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.submit(new Runnable() {
            @Override
            public void run() {
                new lib3c_app_settings().addSupportFiles(app, writer, dir, null);
            }
        }).get();
        executor.shutdown();

        assertTrue(writer.attachments.contains(dir + "/support/app_extra_info.txt"));
        assertTrue(writer.attachments.contains(dir + "/support/logcat_n1.txt"));
        assertFalse(lib3c_app_settings.logs_in_progress);
        assertEquals("watch log\n", read(new FileInputStream(dir + "/support/logcat_n1.txt")));
    }

    @Test
    public void reportWritesItsFilesAndOffersTheMail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PrefsEditor editor = AppState.editor();
        editor.putInt("support.test", 7);
        AppState.applyEditor(editor);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

        new SupportReportTask(activity, "Preparing", activity).execute();
        Intent chooser = null;
        for (int i = 0; i < 200 && chooser == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(activity).getNextStartedActivity();
        }

        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Support Request - " + Build.MODEL, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("support@app.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        ArrayList<String> files = new ArrayList<>();
        for (Uri uri : mail.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM))
            files.add(new File(file_provider.toFilePath(uri)).getName());
        assertTrue(files.contains("prefs.txt"));
        assertTrue(files.contains("app_info.txt"));
        assertTrue(files.contains("app_extra_info.txt"));
        String dir = AppState.getDataDirectory(app);
        assertTrue(read(new FileInputStream(dir + "/support/prefs.txt")).contains("support.test = 7\r\n"));
        assertTrue(read(new FileInputStream(dir + "/support/app_info.txt")).startsWith("App Package: ccc71.bw"));
    }
}
