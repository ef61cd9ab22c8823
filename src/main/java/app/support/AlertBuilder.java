/*
 * A thin wrapper around AlertDialog.Builder whose setters return the wrapper for chaining.
 * createDialog builds the dialog, sets whether an outside touch cancels it, and shows it at once.
 */
package app.support;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Builds an alert dialog on the activity's theme; createDialog also shows it, so its buttons can
 * be read at once.
 */
public final class AlertBuilder {
    /**
     * Public so callers can use builder options that the wrapper does not forward.
     */
    public final AlertDialog.Builder builder;

    public AlertBuilder(Activity activity) {
        builder = new AlertDialog.Builder(activity);
    }

    public AlertBuilder setView(View view) {
        builder.setView(view);
        return this;
    }

    public AlertBuilder setMessage(CharSequence message) {
        builder.setMessage(message);
        return this;
    }

    /**
     * textId is a string resource id, not a literal text.
     */
    public AlertBuilder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(textId, listener);
        return this;
    }

    public AlertBuilder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textId, listener);
        return this;
    }

    public AlertBuilder setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    /**
     * @param cancelOnTouchOutside whether a touch outside the dialog dismisses it
     */
    public AlertDialog createDialog(boolean cancelOnTouchOutside) {
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        // Shown before returning, so getButton on the result already gives real buttons instead of
        // null.
        dialog.show();
        return dialog;
    }
}
