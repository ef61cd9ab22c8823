/*
 * A dialog that browses folders. The constructor only parses the start path; nothing loads until
 * show(). openPath is the single way to change folders: it makes the entry both the shown and the
 * current folder, empties entries and starts a load with the refresh spinner on. Clicks on
 * folders, the swipe refresh and show() all go through it. The dialog is dismissed before the
 * listener hears of a pick; a cancel reports onCancelled instead.
 */
package app.support;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import ccc71.bw.R;

import lib3c.ui.browse.ilib3c_ui_browse_listener;

/**
 * A file browser dialog: the folders (and files, unless hideFiles) of the current folder, loaded
 * by LoadFileListTask. A picked file, or the current folder when selectDirectory is set (button in
 * extraView), goes to the listener.
 */
public final class FileBrowserFragment extends Dialog implements AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, DialogInterface.OnCancelListener {
    public final Activity activity;
    public final ilib3c_ui_browse_listener listener;
    public final ArrayList<BrowseEntry> entries = new ArrayList<>();
    public final TextView pathLabel;
    public final SwipeRefreshLayout refreshLayout;
    public final GridView gridView;
    public final View extraView;

    /** The folder shown */
    public BrowseEntry provider;
    /** The folder to open */
    public BrowseEntry currentPath;
    public boolean showDirectories = true;
    public boolean hideFiles = false;
    public boolean selectDirectory = false;

    public FileBrowserFragment(Activity activity, String title, String path, ilib3c_ui_browse_listener listener) {
        super(activity);
        this.activity = activity;
        this.listener = listener;
        setTitle(title);
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.lib3c_file_browser);
        pathLabel = findViewById(R.id.browse_path);
        refreshLayout = findViewById(R.id.browse_refresh);
        gridView = findViewById(R.id.browse_grid);
        extraView = findViewById(R.id.browse_extra);
        refreshLayout.setOnRefreshListener(this);
        gridView.setOnItemClickListener(this);
        findViewById(R.id.browse_select).setOnClickListener(this);
        setOnCancelListener(this);
        // Only the entry is made here; the first load waits until show(), once the dialog is on
        // screen.
        currentPath = FileFactory.get(path);
    }

    @Override
    public void show() {
        super.show();
        // Loading starts after super.show(), so the spinner is visible while it runs.
        openPath(currentPath);
    }

    public final void openPath(BrowseEntry entry) {
        provider = entry;
        currentPath = entry;
        // Old entries are cleared at once, so a click during the load cannot pick an entry from
        // the previous folder.
        entries.clear();
        refreshLayout.setRefreshing(true);
        new LoadFileListTask(this).execute();
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BrowseEntry entry = entries.get(position);
        // A folder is opened in place even when selecting folders, so the user can go deeper.
        if (entry instanceof FileEntry && ((FileEntry) entry).isDirectory()) {
            openPath(entry);
        } else if (!selectDirectory) {
            // The dialog is dismissed first, so a listener can open another dialog.
            dismiss();
            if (listener != null)
                listener.onSelected(entry);
        }
    }

    @Override
    public final void onClick(View v) {
        // select the folder shown
        dismiss();
        if (listener != null)
            listener.onSelected(provider);
    }

    @Override
    public final void onRefresh() {
        // Reloads the folder shown, so a folder picked mid-load is kept.
        openPath(provider);
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        // Android calls this for back and outside touches only; dismiss() after a pick does not
        // trigger it.
        if (listener != null)
            listener.onCancelled();
    }
}
