package lib3c.ui.browse;

import app.support.BrowseEntry;

/**
 * Callback for a browse: either a selected entry or a cancellation.
 */
public interface ilib3c_ui_browse_listener {

    void onSelected(BrowseEntry result);

    void onCancelled();

    /**
     * Method to get the icon for a file list entry
     * @param entry the entry to get icon for
     * @return the icon to use
     */
    int getIcon(BrowseEntry entry);
}
