/*
 * Shows the folder of the exported file in a file browser with no listener, so browsing there
 * picks nothing.
 */
package app.support;

import android.app.Activity;

import ccc71.bw.R;

import java.io.File;

/**
 * Answer to the "history saved" message: yes opens the folder of the exported file in the file
 * browser.
 */
public final class ExportCallback implements Callback {
    public final Activity activity;
    public final String path;

    public ExportCallback(Activity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public final void onResult(boolean yes) {
        // A finishing activity cannot show a new dialog, so nothing opens then.
        if (yes && path != null && !activity.isFinishing()) {
            // getParent is null when the path has no folder part; the path itself is opened then.
            String folder = new File(path).getParent();
            new FileBrowserFragment(activity, activity.getString(R.string.activity_explorer), folder != null ? folder : path, null).show();
        }
    }
}
