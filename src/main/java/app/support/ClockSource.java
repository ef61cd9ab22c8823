package app.support;

import android.os.SystemClock;

/**
 * Values from type 0 and from other types cannot be compared, since one counts from boot and the
 * other from the epoch.
 */
public final class ClockSource implements TimeSource {
    public final int clockType;

    // Type 0 reads time since boot, any other type the wall clock
    public final long currentTime() {
        switch (clockType) {
            case 0:
                return SystemClock.elapsedRealtime();
            default:
                return System.currentTimeMillis();
        }
    }

    public ClockSource(int clockType) {
        this.clockType = clockType;
    }
}
