/*
 * Handles a confirmation dialog button. Mode 0, set by the (dialog, type, checkBox) constructor,
 * answers yes; mode 1, set by the (dialog, checkBox, type) constructor, answers no. In either mode
 * a ticked box stores the answer for the type, the type leaves YesNoDialog.shownRequests, and the
 * listener is notified once and then cleared.
 */
package app.support;

import android.content.DialogInterface;
import android.widget.CheckBox;

import lib3c.ui.widgets.lib3c_check_box;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
   public final YesNoDialog dialog;
   public final DialogType type;
   public final CheckBox checkBox;
   public final int mode;

   public ConfirmClickListener(YesNoDialog dialog, DialogType type, lib3c_check_box checkBox) {
	   this.mode = 0;
	   this.dialog = dialog;
	   this.type = type;
	   this.checkBox = checkBox;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
	   // Throws NullPointerException early when dialog is null.
	   dialog.getClass();
	   switch (mode) {
	   case 0: {
		   // Type PERMANENT never stores a yes answer; for other types checkBox must be non-null
		   // here.
		   if (type != DialogType.PERMANENT && checkBox.isChecked()) {
			   YesNoDialog.storeAskAgain(type, true);
		   }

		   YesNoDialog.shownRequests.remove(Integer.valueOf(type.ordinal()));
		   Callback callback = dialog.listener;
		   if (callback != null) {
			   callback.onResult(true);
			   dialog.listener = null;
		   }

		   return;
	   }
	   default: {
		   if (checkBox != null && checkBox.isChecked()) {
			   YesNoDialog.storeAskAgain(type, false);
		   }

		   YesNoDialog.shownRequests.remove(Integer.valueOf(type.ordinal()));
		   Callback callback = dialog.listener;
		   if (callback != null) {
			   callback.onResult(false);
			   dialog.listener = null;
		   }
		   return;
	   }
	   }
   }

   public ConfirmClickListener(YesNoDialog dialog, lib3c_check_box checkBox, DialogType type) {
	   this.mode = 1;
	   this.dialog = dialog;
	   this.checkBox = checkBox;
	   this.type = type;
   }
}
