/*
 * Builds and shows a simple OK dialog in one constructor call, and keeps it in dialog so the
 * caller can dismiss it later.
 */
package app.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Shows a message with an OK button at once; the listener runs when OK is pressed.
 */
public final class MessageDialog {
    public final AlertDialog dialog;

    public MessageDialog(Activity activity, String message, DialogInterface.OnClickListener listener, boolean cancelable) {
        dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener)
                .setCancelable(cancelable)
                .create();
        // The dialog is always built but is only shown while the activity is not finishing.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }
}
