package ccc71.bw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.support.AppState;
import app.support.BaseTask;
import app.support.CrashHandler;
import app.support.HueTask;
import lib3c.lib3c_root;
import lib3c.ui.activities.lib3c_activity_control;

/**
 * Application start, background tasks, crash capture and root queries.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Runs the main looper until the condition holds or 5 s passed. */
    private static boolean idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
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

    @Test
    public void startUpTaskSetsCrashFileAndHandler() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, lib3c_root.getAppContext());
        assertNotNull(lib3c_activity_control.instance);
        assertTrue(idleUntil(() -> AppState.prefsLoader != null));
        assertTrue(AppState.logFilePath.endsWith("support/crash_reports.txt"));
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
    }

    @Test
    public void crashIsWrittenThenPassedOn() throws Exception {
        File file = File.createTempFile("crash", ".txt");
        AppState.logFilePath = file.getPath();
        final List<Throwable> passedOn = new ArrayList<>();
        AppState.defaultHandler = (thread, ex) -> passedOn.add(ex);
        RuntimeException crash = new RuntimeException("boom");
        new CrashHandler().uncaughtException(Thread.currentThread(), crash);
        String report = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(report.startsWith("Crash report"));
        assertTrue(report.contains("boom"));
        assertSame(crash, passedOn.get(0));
    }

    static final class RecordingTask extends HueTask {
        Thread worker;
        final List<String> events = new ArrayList<>();

        @Override
        public void doInBackground(Object[] params) {
            worker = Thread.currentThread();
            publishProgress(params[0]);
        }

        @Override
        public void onProgressUpdate(Object[] values) {
            events.add("progress " + values[0] + " main=" + (Looper.myLooper() == Looper.getMainLooper()));
        }

        @Override
        public void onPostExecute(Object result) {
            events.add("result main=" + (Looper.myLooper() == Looper.getMainLooper()));
        }
    }

    @Test
    public void hueTaskRunsOffMainAndReportsOnMain() throws Exception {
        RecordingTask task = new RecordingTask();
        task.execute("half");
        assertTrue(idleUntil(() -> task.status == 3));
        assertNotSame(Looper.getMainLooper().getThread(), task.worker);
        assertEquals("progress half main=true", task.events.get(0));
        assertEquals("result main=true", task.events.get(1));
    }

    static final class FieldTask extends BaseTask {
        final String input;
        volatile String seen;
        volatile Thread worker;

        FieldTask(String input) {
            super(10, null);
            this.input = input;
        }

        @Override
        public void run() {
            worker = Thread.currentThread();
            seen = input;
        }
    }

    @Test
    public void baseTaskQueuesItselfAfterItsConstructor() throws Exception {
        FieldTask task = new FieldTask("set after super()");
        assertTrue(idleUntil(() -> task.seen != null));
        assertEquals("set after super()", task.seen);
        assertNotSame(Looper.getMainLooper().getThread(), task.worker);
    }

    @Test
    public void rootQueriesAnswerAsUnrooted() throws Exception {
        assertNotEquals(0, lib3c_root.checkRoot(RuntimeEnvironment.getApplication()));
        assertFalse(lib3c_root.isRooted());
        assertEquals("[hello]", lib3c_root.runCommand("echo hello", false).toString());
        assertTrue(lib3c_root.runCommand("id", true).isEmpty());
        File dir = Files.createTempDirectory("root").toFile();
        String path = dir.getPath() + "/a/b.txt";
        assertTrue(lib3c_root.writeFile("one\ntwo", path));
        assertEquals("[one, two]", lib3c_root.readLines(path, false).toString());
        assertTrue(lib3c_root.chmod("600", path, false, false));
        assertFalse(lib3c_root.chmod("600", path, true, false));
        assertFalse(lib3c_root.chown(false, false, "0", "0", path));
        assertTrue(lib3c_root.move(path, dir.getPath() + "/c.txt"));
        assertFalse(lib3c_root.exists(path));
        assertNull(lib3c_root.readLines(path, false));
    }

    @Test
    public void activityControlFinishesRegisteredActivities() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        app.support.ActivityHelper.prepareActivity(activity);
        assertTrue(app.support.ActivityHelper.isAppRunning(activity));
        lib3c_activity_control.finishAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertFalse(app.support.ActivityHelper.isAppRunning(activity));
    }
}
