/*
 * Moves a list of entries into a target folder off the main thread. The constructor must run on
 * the main thread, since it shows the dialog. doInBackground moves the entries one by one and
 * publishes each name; onPostExecute shows the count and turns the button into OK; complete logs
 * the outcome and warns on failures.
 */
package app.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;

import java.util.ArrayList;

import ccc71.bw.R;

import lib3c.lib3c_root;

/**
 * Moves files and folders into a target folder, showing the progress in a dialog whose button
 * stops the move (DialogClickListener mode 1), then closes it (mode 0).
 */
public final class ItemMoveTask extends HueTask {
    public final Activity activity;
    public final String title;
    public final ArrayList<BrowseEntry> items;
    public final BrowseEntry target;
    public final AlertDialog dialog;

    public volatile boolean active = true;
    public int moved = 0;
    public int failed = 0;

    public ItemMoveTask(Activity activity, String title, ArrayList<BrowseEntry> items, BrowseEntry target) {
        this.activity = activity;
        this.title = title;
        this.items = items;
        this.target = target;
        this.dialog = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(target.getPath())
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.show();
        // The listener is set after show(), because the dialog has no buttons before that; an own
        // listener also keeps a click from closing the dialog on its own.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new DialogClickListener(this, dialog, 1));
    }

    public final void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public final void doInBackground(Object[] params) {
        // The target folder is created first; its result is not checked, so a failure shows up as
        // failed moves.
        lib3c_root.mkdir(target.getPath());
        for (BrowseEntry item : items) {
            // The flag is checked before each entry, so a stop takes effect between moves and
            // never cuts one short.
            if (!active)
                break;
            publishProgress(item.getName());
            if (lib3c_root.move(item.getPath(), target.getPath() + "/" + item.getName())) {
                moved++;
            } else {
                failed++;
                Log.w("3c.files", "Failed to move " + item.getPath() + " to " + target.getPath());
            }
        }
    }

    @Override
    public final void onProgressUpdate(Object[] values) {
        dialog.setMessage((String) values[0]);
    }

    @Override
    public final void onPostExecute(Object result) {
        // Only moved entries are counted, e.g. "3 / 5" when two entries failed or were never
        // reached after a stop.
        dialog.setMessage(moved + " / " + items.size());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setText(android.R.string.ok);
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new DialogClickListener(this, dialog, 0));
    }

    /**
     * The dialog was closed: the move is over or stopped.
     */
    public final void complete(Object result) {
        Log.i("3c.files", title + ": moved " + moved + " items to " + target.getPath() + ", " + failed + " failed" + (active ? "" : " (stopped)"));
        // The toast is only for failed moves; entries skipped after a stop do not count as
        // failures.
        if (failed != 0)
            Lib3cUtils.showToast(activity, R.string.text_op_failed);
    }
}
