/*
 * Helper that opens a view's context menu at a fixed point.
 */
package app.support;

import android.view.View;

public final class Menus {
    /**
     * Opens the context menu registered on the view as a popup anchored on the view (API 24+),
     * instead of the floating dialog menu.
     */
    public static boolean showContextMenuCompat(View view) {
        // The coordinates are relative to the view, so this is its centre.
        return view.showContextMenu(view.getWidth() / 2f, view.getHeight() / 2f);
    }
}
