/*
 * Creates temporary files, records which entry each one stands for, and finds the roots of the
 * storage volumes. The cache map is shared across threads and guarded by synchronizing on itself.
 */
package app.support;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Temporary files and storage volumes.
 */
public final class TempFiles {
    /** Temporary files handed out: temporary path -> path of the entry it stands for */
    public static final HashMap<String, String> cache = new HashMap<>();

    /**
     * Create a temporary entry standing for named, next to near when its folder is writable,
     * otherwise in the app's cache folder.
     */
    public static FileEntry createTemp(Context context, BrowseEntry named, BrowseEntry near) {
        File dir = null;
        if (near != null) {
            // The temporary file goes in the folder that holds near, not inside near itself.
            File folder = new File(near.absolutePath()).getParentFile();
            if (folder != null && folder.isDirectory() && folder.canWrite()) {
                dir = folder;
            }
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        dir.mkdirs();
        // A leading dot hides the file and the time stamp keeps names apart: report.pdf becomes
        // .report.pdf.1234.tmp when the clock reads 1234.
        File temp = new File(dir, "." + named.getName() + "." + System.currentTimeMillis() + ".tmp");
        synchronized (cache) {
            cache.put(temp.getPath(), named.getPath());
        }
        return new FileEntry(temp);
    }

    /**
     * Get the roots of the storage volumes
     *
     * @param includePrimary true to include the primary (internal) volume
     * @return the volume root paths
     */
    public static String[] getStoragePaths(Context context, boolean includePrimary) {
        ArrayList<String> paths = new ArrayList<>();
        File[] dirs = context.getExternalFilesDirs(null);
        String suffix = "/Android/data/" + context.getPackageName() + "/files";
        // getExternalFilesDirs puts the primary volume first, so starting at 1 leaves it out; a
        // slot is null when its volume isn't available.
        for (int i = includePrimary ? 0 : 1; i < dirs.length; i++) {
            if (dirs[i] != null) {
                // Stripping the app's own folder leaves the volume root, e.g. /storage/emulated/0
                // from the files folder under Android/data on that volume.
                paths.add(dirs[i].getPath().replace(suffix, ""));
            }
        }
        return paths.toArray(new String[0]);
    }

    public static boolean isSelinuxEnabled() {
        return new File("/sys/fs/selinux/enforce").exists();
    }
}
