package app.support;

import android.view.View;

import lib3c.ui.settings.activities.lib3c_versioning;

/**
 * Dispatches clicks to the lib3c_versioning handlers
 */
public final class VersioningClickListener implements View.OnClickListener {
    public final lib3c_versioning versioning;
    public final int index;

    /**
     * Click listener constructor
     *
     * @param index    The index of the handler to call
     * @param versioning Which activity to use
     */
    public VersioningClickListener(
        lib3c_versioning versioning,
        int index
    ) {
        this.index = index;
        this.versioning = versioning;
    }

    /**
     * dispatch the correct handler
     */
    @Override
    public final void onClick(View v) {
        // Index 0 calls the primary button handler, and any other index calls the secondary one.
        switch (index) {
            case 0:
                lib3c_versioning.onPrimaryButtonClick(versioning, v);
                break;
            default:
                lib3c_versioning.onSecondaryButtonClick(versioning, v);
                break;
        }
    }
}
