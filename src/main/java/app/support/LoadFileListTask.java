/*
 * Lists the fragment's current folder off the UI thread, then fills the fragment's list on the UI
 * thread. doInBackground reads the child entries and the parent entry, sets a theme flag on each
 * and sorts the children. onPostExecute updates the path label and adds the parent entry first,
 * then directories, then files, before installing a new grid adapter. items and parentItem carry
 * the results from the first step to the second.
 */
package app.support;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class LoadFileListTask extends HueTask {
    public final FileBrowserFragment fragment;

    public BrowseEntry[] items;
    public BrowseEntry parentItem;

    public LoadFileListTask(FileBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void doInBackground(Object[] params) {
        // A null list here is treated by both methods as an empty folder.
        this.items = FileFactory.get(this.fragment.provider.getPath()).listFiles();
        // A null parent leaves out the up entry.
        this.parentItem = this.fragment.provider.parent();
        if (this.parentItem != null) {
            ((FileEntry)this.parentItem).isDirectory();
            ((FileEntry)this.parentItem).setLightTheme(AppState.isLightTheme());
        }

        if (this.items != null) {
            for (BrowseEntry item : this.items) {
                ((FileEntry)item).isDirectory();
                ((FileEntry)item).setLightTheme(AppState.isLightTheme());
            }
            // Sorts by the entries' natural order, so BrowseEntry must be Comparable. The later
            // split into directories and files keeps this order within each group.
            Arrays.sort(this.items);
        }
    }

    @Override
    public final void onPostExecute(Object result) {
        fragment.pathLabel.setText(fragment.provider.displayPath());

        // The parent entry appears only when directories are shown.
        if (this.parentItem != null && fragment.showDirectories) {
            fragment.entries.add(this.parentItem);
        }

        // Separate items
        List<BrowseEntry> dirs = new ArrayList<>();
        List<BrowseEntry> files = new ArrayList<>();
        if (this.items != null) {
            for (BrowseEntry item : this.items) {
                new File(item.getPath());
                boolean isDirectory = ((FileEntry)item).isDirectory();
                if (isDirectory) {
                    if (fragment.showDirectories) {
                        dirs.add(item);
                    }
                } else {
                    if (!fragment.hideFiles) {
                        files.add(item);
                    }
                }
            }
            // Directories go in ahead of all files, whatever their place in the sorted array.
            fragment.entries.addAll(dirs);
            if (!fragment.hideFiles) fragment.entries.addAll(files);
        }
        // Stops the refresh indicator. When gridView is null the entries are still added, but no
        // adapter is set.
        fragment.refreshLayout.setRefreshing(false);
        if (fragment.gridView != null) {
            fragment.gridView.setAdapter(new FileGridAdapter(fragment));
        }
    }
}
