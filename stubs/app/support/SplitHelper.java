// Stand-in for the Play Core SplitCompat helper as ActionRunnable reaches it: the process-wide
// reference (the one SplitSupport keeps) and the split storage it cleans up.
package app.support;

import java.util.concurrent.atomic.AtomicReference;

public final class SplitHelper {
    public static final AtomicReference reference = SplitSupport.instance;

    public final SplitStorage storage;

    public SplitHelper(SplitStorage storage) {
        this.storage = storage;
    }
}
