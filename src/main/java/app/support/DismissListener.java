/*
 * Runs on every dismissal of a YesNoDialog, whether it was closed by a button or not.
 */
package app.support;

import android.content.DialogInterface;

/**
 * Ends a YesNoDialog however it was closed: its type may be shown again, and a dialog closed
 * without a button (back, touch outside) answers no, once.
 */
public final class DismissListener implements DialogInterface.OnDismissListener {
    public final YesNoDialog dialog;
    public final DialogType type;

    public DismissListener(YesNoDialog dialog, DialogType type) {
        this.dialog = dialog;
        this.type = type;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        // Removing the ordinal lets a question of this type be asked again.
        YesNoDialog.shownRequests.remove(Integer.valueOf(type.ordinal()));
        Callback callback = dialog.listener;
        if (callback != null) {
            // The listener is cleared before it is called, so a dialog answers at most once even
            // if dismissed again.
            dialog.listener = null;
            callback.onResult(false);
        }
    }
}
