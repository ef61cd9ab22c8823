package app.support;

import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatButton;

import lib3c.ui.widgets.lib3c_drop_days;
import lib3c.ui.widgets.lib3c_drop_down;

public final class DropdownDismissListener
   implements PopupWindow.OnDismissListener
{
   public final int mode;
   public final AppCompatButton anchor;
   
   public DropdownDismissListener(AppCompatButton anchor, int mode)
   {
      this.mode = mode;
      this.anchor = anchor;
   }
   
   @Override
   public final void onDismiss()
   {
      // Mode 0 expects a lib3c_drop_days anchor and clears its popupWindow. Any other mode expects
      // a lib3c_drop_down and clears popupWindow.
      switch (mode) {
         case 0:
            ((lib3c_drop_days) anchor).popupWindow = null;
            return;
         default:
            ((lib3c_drop_down) anchor).popupWindow = null;
            return;
      }
   }
}
