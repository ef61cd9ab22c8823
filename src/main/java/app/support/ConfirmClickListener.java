package app.support;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import lib3c.ui.widgets.lib3c_check_box;

/**
 * Mode 0 (first constructor) handles the positive button; mode 1 handles the negative one.
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {
   public final YesNoDialog dialog;
   public final DialogType permission;
   public final CheckBox checkBox;
   public final int mode;

   public ConfirmClickListener(YesNoDialog dialog, DialogType permission, lib3c_check_box checkBox) {
	   this.mode = 0;
	   this.dialog = dialog;
	   this.permission = permission;
	   this.checkBox = checkBox;
   }

   @Override
   public final void onClick(DialogInterface dialogInterface, int which) {
	   int mode = this.mode;
	   DialogType permission = this.permission;
	   CompoundButton checkBox = this.checkBox;
	   YesNoDialog dialog = this.dialog;
	   dialog.getClass();
	   switch (mode) {
	   case 0: {
		   // A positive answer stores the ask-again choice for every type except PERMANENT.
		   if (permission != DialogType.PERMANENT && checkBox.isChecked()) {
			   YesNoDialog.storeAskAgain(permission, true);
		   }

		   // Removing the ordinal lets a dialog of this type be shown again.
		   YesNoDialog.shownRequests.remove(Integer.valueOf(permission.ordinal()));
		   Callback callback = dialog.listener;
		   if (callback != null) {
			   callback.onResult(true);
			   // Clearing the listener makes sure the result is delivered only once.
			   dialog.listener = null;
		   }

		   return;
	   }
	   default: {
		   // Only the negative path checks the box for null.
		   if (checkBox != null && checkBox.isChecked()) {
			   YesNoDialog.storeAskAgain(permission, false);
		   }

		   YesNoDialog.shownRequests.remove(Integer.valueOf(permission.ordinal()));
		   Callback callback = dialog.listener;
		   if (callback != null) {
			   callback.onResult(false);
			   dialog.listener = null;
		   }
		   return;
	   }
	   }
   }

   public ConfirmClickListener(YesNoDialog dialog, lib3c_check_box checkBox, DialogType permission) {
	   this.mode = 1;
	   this.dialog = dialog;
	   this.checkBox = checkBox;
	   this.permission = permission;
   }
}
