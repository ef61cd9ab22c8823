/*
 * Adapter for the favourites list in the file browser. Each favourite row gets an edit and a
 * delete button tagged with its position, and one last row adds a new favourite. The edit dialog
 * saves its input through ExportFileTask, which reloads the list through the RefreshListener given
 * to it.
 */
package app.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;

import ccc71.bw.R;

import lib3c.ui.browse.widgets.lib3c_browse_edit_item;
import lib3c.ui.browse.widgets.lib3c_browse_new_fav_item;

/**
 * Lists the favourites of FavoritesDb, each row with its edit and delete buttons, then a row to
 * add a new one. Edits and additions are saved by ExportFileTask and reload the list through
 * RefreshListener.
 */
public final class BrowseController extends BaseAdapter implements NewFavListener, EditListener, DeleteListener {
    public final Activity activity;
    public final Context context;
    /**
     * names and paths are parallel arrays: row i shows names[i] and reports paths[i].
     */
    public final FileListData fileList = new FileListData();

    public BrowseController(Activity activity) {
        this.activity = activity;
        this.context = activity;
        // Loads the list once when the adapter is built.
        new RefreshListener(this, 0).onReady(true);
    }

    /**
     * Asks for a favourite's name and path; "SD:" and "URI:" name prefixes are kept.
     */
    public static void showEditDialog(final Activity activity, String path, final String name, final RefreshListener refresh) {
        final boolean useUri = name.startsWith("URI:");
        // The prefix is detected on the stored name and passed on, so it survives an edit of the
        // visible part.
        final boolean useSdCard = name.startsWith("SD:");
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText nameInput = new EditText(activity);
        nameInput.setHint(R.string.text_fav_name);
        nameInput.setSingleLine();
        // Prefixes are cut by length, 4 for URI: and 3 for SD:, so SD:Music is shown as Music.
        nameInput.setText(useUri ? name.substring(4) : useSdCard ? name.substring(3) : name);
        layout.addView(nameInput);
        final EditText pathInput = new EditText(activity);
        pathInput.setHint(R.string.text_fav_path);
        pathInput.setSingleLine();
        pathInput.setText(path);
        layout.addView(pathInput);
        new AlertDialog.Builder(activity)
                .setTitle(name.length() == 0 ? R.string.text_new : R.string.text_fav_edit)
                .setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes the original name, the prefix flags and both inputs, so the save
                        // can work out what changed.
                        new ExportFileTask(activity, name, useUri, useSdCard, nameInput, pathInput, refresh).execute();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public final int getCount() {
        // One row more than there are favourites, for the add row.
        return fileList.names.length + 1;
    }

    @Override
    public final Object getItem(int position) {
        // Returns null for the add row.
        return position < fileList.paths.length ? fileList.paths[position] : null;
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The last position is always the add row.
        if (position == fileList.names.length) {
            lib3c_browse_new_fav_item item = new lib3c_browse_new_fav_item(activity, android.R.drawable.ic_menu_add);
            item.setOnNewListener(this);
            return item;
        }
        lib3c_browse_edit_item item = new lib3c_browse_edit_item(activity, R.drawable.lib3c_browse_folder, fileList.names[position]);
        // The tag lets the edit and delete callbacks find which favourite was clicked.
        item.setTag(position);
        item.setOnEditListener(this);
        item.setOnDeleteListener(this);
        return item;
    }
}
