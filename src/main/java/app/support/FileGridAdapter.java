/*
 * Draws the dialog's entries, reading them live from fragment.entries. The icon comes from the
 * dialog's listener when it gives a nonzero one, otherwise from a folder or file default. The
 * shown folder's parent is named "..". Each item carries its entry as its tag.
 */
package app.support;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import ccc71.bw.R;

import lib3c.ui.browse.widgets.lib3c_browse_item;

/**
 * The entries of a FileBrowserFragment, each with its icon and name; the parent folder shows as
 * "..".
 */
public final class FileGridAdapter extends BaseAdapter {
    public final FileBrowserFragment fragment;

    public FileGridAdapter(FileBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final int getCount() {
        return fragment.entries.size();
    }

    @Override
    public final Object getItem(int position) {
        return fragment.entries.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position is the id, so ids change whenever the list is reloaded.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        BrowseEntry entry = fragment.entries.get(position);
        // The parent of the shown folder, used to spot the entry that should read "..".
        BrowseEntry up = fragment.provider != null ? fragment.provider.parent() : null;
        boolean directory = entry instanceof FileEntry && ((FileEntry) entry).isDirectory();
        int icon = fragment.listener != null ? fragment.listener.getIcon(entry) : 0;
        // An icon of 0 means the listener has none, so the folder or file default is used.
        if (icon == 0)
            icon = directory ? R.drawable.lib3c_browse_folder : R.drawable.lib3c_browse_file;
        // isSame compares canonical paths, so the parent matches even when it is listed by another
        // path form.
        String name = up != null && entry.isSame(up) ? ".." : entry.getName();
        lib3c_browse_item item = new lib3c_browse_item(fragment.activity, icon, name);
        item.setTag(entry);
        return item;
    }
}
