// Stand-in for the Play Core split install entry point (SplitCompat): no split is ever
// downloaded or installed here, so the installed split set stays empty.
package app.support;

import android.content.Context;

import java.util.HashSet;
import java.util.concurrent.atomic.AtomicReference;

public class SplitSupport {
    public static final AtomicReference instance = new AtomicReference(null);

    public final SplitFileLoader loader;
    public final HashSet<String> splitNames = new HashSet<>();

    public SplitSupport(Context context) {
        this.loader = new SplitFileLoader(new SplitStorage(context));
    }

    /**
     * Sets up split support for the context once; the installed splits (none) are then loadable.
     *
     * @return true when split support is set up
     */
    public static boolean install(Context context, boolean verify) {
        if (context == null) {
            return false;
        }
        instance.compareAndSet(null, new SplitSupport(context));
        return true;
    }

    /**
     * @return the names of the installed and verified splits
     */
    public HashSet<String> getSplitNames() {
        synchronized (splitNames) {
            return new HashSet<>(splitNames);
        }
    }
}
