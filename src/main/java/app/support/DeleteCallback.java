/*
 * Answers a confirmed favourite delete. The favourite at position is read from the controller's
 * list, and for a document provider entry its persisted URI grant is released. The entry is passed
 * to a kind 2 MaintenanceTask by name. The names and paths arrays are then rebuilt without it, and
 * the controller is told to redraw.
 */
package app.support;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

/**
 * Answer to "delete this favourite?": yes removes it from the list at once and from FavoritesDb
 * in the background; a document provider favourite also gives its URI permission back.
 */
public final class DeleteCallback implements Callback {
    public final BrowseController controller;
    public final int position;
    public final boolean isUri;

    public DeleteCallback(BrowseController controller, int position, boolean isUri) {
        this.controller = controller;
        this.position = position;
        this.isUri = isUri;
    }

    @Override
    public final void onResult(boolean yes) {
        if (!yes)
            return;
        FileListData fileList = controller.fileList;
        // The list may have changed since the question was asked, so a position that is now out of
        // range does nothing.
        if (position < 0 || position >= fileList.names.length)
            return;
        String name = fileList.names[position];
        String path = fileList.paths[position];
        if (isUri) {
            try {
                // The URI is the text after the "URI:" marker in the stored path.
                int start = path.indexOf("URI:") + 4;
                controller.context.getContentResolver().releasePersistableUriPermission(Uri.parse(path.substring(start)),
                        Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            } catch (Exception e) {
                // A failed release is only logged, so the favourite is still removed.
                Log.w("3c.ui.browse", "Failed to release URI permission of " + path, e);
            }
        }
        // Only the favourite's name goes to the task; the list below is rebuilt whatever the task
        // does.
        new MaintenanceTask(2, controller, name);
        // Both arrays are one shorter and filled by one loop, so names and paths stay aligned. For
        // example [a, b, c] without position 1 gives [a, c].
        String[] names = new String[fileList.names.length - 1];
        String[] paths = new String[names.length];
        for (int i = 0, j = 0; i < fileList.names.length; i++) {
            if (i == position)
                continue;
            names[j] = fileList.names[i];
            paths[j++] = fileList.paths[i];
        }
        fileList.names = names;
        fileList.paths = paths;
        controller.notifyDataSetChanged();
    }
}
