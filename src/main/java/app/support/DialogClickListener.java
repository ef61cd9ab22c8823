/*
 * Click handler for a dialog button that dismisses the dialog and completes the owning
 * ItemMoveTask with null. Mode 0 does only that, and any other mode first calls setActive(false).
 */
package app.support;

import android.app.AlertDialog;
import android.view.View;

public final class DialogClickListener implements View.OnClickListener {
    public final AlertDialog dialog;
    public final ItemMoveTask owner;
    public final int mode;

    public DialogClickListener(ItemMoveTask owner, AlertDialog dialog, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        switch (mode) {
            default:
                dialog.dismiss();
                // Deactivation runs before complete(null) and after the dismiss.
                owner.setActive(false);
                owner.complete(null);
                break;

            case 0:
                dialog.dismiss();
                owner.complete(null);
        }
    }
}
