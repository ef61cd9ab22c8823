// Stand-in for the Play Core asset pack storage: packs live under files/assetpacks as
// <pack>/<version>/<update>. Nothing is ever installed here, so the folder stays empty.
package app.support;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

public class AppComponent {
    public static final BatteryDbHelper logger = new BatteryDbHelper("AssetPackStorage", 0);

    public final File baseDir;

    public AppComponent(Context context) {
        this.baseDir = new File(context.getFilesDir(), "assetpacks");
    }

    public final File getBaseDir() {
        return baseDir;
    }

    /**
     * @return the folders of the packs present
     */
    public final ArrayList<File> listPacks() {
        ArrayList<File> packs = new ArrayList<>();
        File[] files = baseDir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    packs.add(file);
                }
            }
        }
        return packs;
    }

    /**
     * @return the folder of the newest version and update of a pack, or null when it has none
     */
    public final String getPackPath(String packName) {
        File versionDir = new File(baseDir, packName);
        long version = folderSize(versionDir);
        if (version < 0) {
            return null;
        }
        versionDir = new File(versionDir, String.valueOf(version));
        long update = folderSize(versionDir);
        if (update < 0) {
            return null;
        }
        return new File(versionDir, String.valueOf(update)).getPath();
    }

    /**
     * The extent of a pack folder as its numbered sub-folders give it: the highest number among
     * them (the newest version, or update), -1 when there is none.
     */
    public static long folderSize(File dir) {
        long highest = -1;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory() && file.getName().matches("[0-9]+")) {
                    highest = Math.max(highest, Long.parseLong(file.getName()));
                }
            }
        }
        return highest;
    }
}
