// Stand-in for the Play Core asset pack file storage: a pack version's download folder (under
// files/assetpacks_tmp) and its output folder (the installed pack), and their removal.
package app.support;

import android.content.Context;

import java.io.File;

public class FileStore extends AppComponent {
    public final File tempDir;

    public FileStore(Context context) {
        super(context);
        this.tempDir = new File(context.getFilesDir(), "assetpacks_tmp");
    }

    public final File getDataDir(int version, long update, String packName) {
        return new File(new File(new File(tempDir, packName), String.valueOf(version)), String.valueOf(update));
    }

    public final File getOutputDir(int version, long update, String packName) {
        return new File(new File(new File(baseDir, packName), String.valueOf(version)), String.valueOf(update));
    }

    /**
     * Deletes a file or a folder with all it holds.
     *
     * @return true when everything was deleted
     */
    public static boolean deleteFiles(File file) {
        boolean ok = true;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                ok &= deleteFiles(child);
            }
        }
        return file.delete() && ok;
    }
}
