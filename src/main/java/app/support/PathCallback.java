/*
 * Browser listener that stores the selected folder as the data directory. It also keeps a target,
 * a kind and an optional items list that the browse callbacks never read.
 */
package app.support;

import lib3c.ui.browse.ilib3c_ui_browse_listener;

/**
 * Holds a list for a billing query (setItems), or takes the folder picked in a file browser for
 * its target: the picked folder becomes the data directory.
 */
public final class PathCallback implements ilib3c_ui_browse_listener {
    public final Object target;
    public final int kind;
    public java.util.List items;

    public PathCallback(Object target) {
        this(target, 0);
    }

    public PathCallback(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    public final void setItems(java.util.List items) {
        this.items = items;
    }

    @Override
    public final void onSelected(BrowseEntry result) {
        String path = result.getPath();
        // Adds a trailing slash when there is none, so "/sdcard/data" and "/sdcard/data/" are both
        // stored as "/sdcard/data/".
        AppState.setDataDirectory(path.endsWith("/") ? path : path + "/");
    }

    @Override
    public final void onCancelled() {
    }

    @Override
    public final int getIcon(BrowseEntry entry) {
        return 0;
    }
}
