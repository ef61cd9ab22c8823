/*
 * Waits for the app's work by polling a condition against wall-clock time for at most 10 s,
 * running main-looper tasks between checks and sleeping 10 ms each round. idleUntil runs only
 * tasks that are already due, while stepUntil also moves the looper clock forward 100 ms per round
 * so delayed posts come due. Both return false on timeout.
 */
package ccc71.bw;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Waits for the app's background tasks: runs the main looper until a condition holds, for 10 s
 * at most.
 */
final class TestSupport {
    private TestSupport() {
    }

    /** Runs what is due on the main looper until the condition holds. */
    static boolean idleUntil(Callable<Boolean> condition) throws Exception {
        return until(condition, Duration.ZERO);
    }

    /** As idleUntil, also moving the main looper's clock on by 100 ms each round. */
    static boolean stepUntil(Callable<Boolean> condition) throws Exception {
        return until(condition, Duration.ofMillis(100));
    }

    private static boolean until(Callable<Boolean> condition, Duration step) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            if (condition.call()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }
}
