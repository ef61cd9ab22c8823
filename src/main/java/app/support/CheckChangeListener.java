/*
 * Listens to a checkbox of a YesNoDialog; only kind 1 has an effect.
 */
package app.support;

import android.widget.CompoundButton;

/**
 * Kind 1, the "do not ask again" box of a YesNoDialog: once it is ticked the dialog can only be
 * closed with a button, so a remembered answer is always one the user chose.
 */
public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final YesNoDialog dialog;
    public final int kind;

    public CheckChangeListener(YesNoDialog dialog, int kind) {
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean checked) {
        // Unticking the box later leaves the dialog not cancelable; before the dialog is built,
        // dialog.dialog is null and nothing changes.
        if (kind == 1 && checked && dialog.dialog != null) {
            dialog.dialog.setCancelable(false);
        }
    }
}
