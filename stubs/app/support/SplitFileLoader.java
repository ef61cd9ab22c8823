// Stand-in for the Play Core split APK loader: it would add split APKs to a context's class
// loader and resources; nothing is installed here, so it only checks the files it is given.
package app.support;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.util.Set;

public class SplitFileLoader {
    public final Object storage;

    public SplitFileLoader(SplitStorage storage) {
        this.storage = storage;
    }

    /**
     * @return true when every given split file exists (none is loaded: no split is installed)
     */
    public boolean loadSplits(Context context, Set<File> files) {
        boolean ok = true;
        for (File file : files) {
            if (!file.isFile()) {
                Log.w("SplitCompat", "Split file missing: " + file);
                ok = false;
            }
        }
        return ok;
    }
}
