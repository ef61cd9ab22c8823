// Stand-in for the Play Core split file storage: the folder under the app's files where
// verified split APKs would be kept.
package app.support;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class SplitStorage {
    public final File baseDir;

    public SplitStorage(Context context) {
        this.baseDir = new File(context.getFilesDir(), "splitcompat");
    }

    public File getBaseDir() throws IOException {
        ensureDir(baseDir);
        return baseDir;
    }

    public static void ensureDir(File dir) throws IOException {
        if (!dir.exists() && !dir.mkdirs() && !dir.isDirectory()) {
            throw new IOException("Unable to create directory: " + dir.getAbsolutePath());
        }
        if (!dir.isDirectory()) {
            throw new IllegalArgumentException("File input must be directory when it exists.");
        }
    }

    /**
     * Removes the stored split files: no split is installed here, so every one is stale.
     */
    public void cleanup() throws IOException {
        File[] files = new File(getBaseDir(), "verified-splits").listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    /**
     * @return the file of that name in dir, refusing names that leave it
     */
    public static File resolveFile(File dir, String name) {
        File file = new File(dir, name);
        if (!file.getParentFile().equals(dir)) {
            throw new IllegalStateException("Invalid file name: " + name);
        }
        return file;
    }
}
