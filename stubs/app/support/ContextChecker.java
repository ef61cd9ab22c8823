// Stand-in for the dependency-injection module that carries the application context: it builds
// the event transport runtime, and tells whether the app has asset packs of its own to use.
package app.support;

import android.content.Context;

import java.io.File;

public final class ContextChecker {
    public Context context;

    public RuntimeHolder build() {
        return new RuntimeHolder(context);
    }

    /**
     * @return the folder of the packs the app keeps for local use, or null when it has none
     */
    public static File isPresent(Context context) {
        File dir = new File(context.getFilesDir(), "local_assetpacks");
        return dir.isDirectory() ? dir : null;
    }
}
