/*
 * A browse-list row that adds edit and delete image buttons after the plain item's icon and name.
 * The three-argument constructor builds the row and appends the buttons with this object as their
 * click listener. onClick reads the row position from the view tag, finds the entry in the
 * controller's file list, and opens either the edit dialog or a delete confirmation. Both
 * listeners are cast to BrowseController, and the tag must hold an Integer position set by whoever
 * binds the row.
 */
package lib3c.ui.browse.widgets;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import app.support.EditListener;
import app.support.BrowseController;
import app.support.CheckListener;
import app.support.DeleteCallback;
import app.support.DialogType;
import app.support.FileListData;
import app.support.DeleteListener;
import app.support.RefreshListener;
import app.support.YesNoDialog;

import ccc71.bw.R;

import lib3c.ui.widgets.lib3c_check_box;
import lib3c.ui.widgets.lib3c_image_button;

public class lib3c_browse_edit_item extends lib3c_browse_item implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public lib3c_browse_edit_item(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public lib3c_browse_edit_item(Context context) {
        super(context);
    }

    public void setChecked(boolean checked) {
        // Rows built by the three-argument constructor add no checkbox, so the lookup can return
        // null, and then the call does nothing.
        lib3c_check_box checkBox = findViewById(R.id.cb_browser_check);
        if (checkBox != null)
            checkBox.setChecked(checked);
    }

    public void setOnCheckListener(CheckListener checkListener) {
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    }

    public lib3c_browse_edit_item(Activity context, int icon, String fname) {
        super(context, icon, fname);
        // the name takes the room left by the edit and delete buttons
        ((LinearLayout.LayoutParams) textView.getLayoutParams()).width = 0;
        ((LinearLayout.LayoutParams) textView.getLayoutParams()).weight = 1;
        // The buttons are added after the base constructor's icon and text view, so the row reads:
        // icon, name, edit, delete.
        addButton(context, R.id.cb_browser_edit, android.R.drawable.ic_menu_edit);
        addButton(context, R.id.cb_browser_delete, android.R.drawable.ic_menu_delete);
    }

    private void addButton(Activity context, int id, int icon) {
        lib3c_image_button button = new lib3c_image_button(context);
        button.setId(id);
        button.setImageResource(icon);
        button.setOnClickListener(this);
        addView(button, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * These stay null until they are set, and onClick ignores a button press while the matching
     * listener is null.
     */
    public EditListener editListener = null;
    public DeleteListener deleteListener = null;

    public void setOnEditListener(EditListener listener) {
        editListener = listener;
    }

    public void setOnDeleteListener(DeleteListener listener) {
        deleteListener = listener;
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == (R.id.cb_browser_edit)) {
            EditListener listener = editListener;
            if (listener != null) {
                BrowseController controller = (BrowseController) listener;
                // The tag is unboxed as an Integer, so a row without an Integer tag throws here.
                // The same position indexes both paths and names.
                int position = (Integer) getTag();
                FileListData fileList = controller.fileList;
                String path = fileList.paths[position];
                String name = fileList.names[position];
                // The edit dialog gets a refresh callback built with 0, while the new-favourite
                // row builds one with 1.
                RefreshListener refresh = new RefreshListener(controller, 0);
                BrowseController.showEditDialog(controller.activity, path, name, refresh);
            }
        } else if (view.getId() == (R.id.cb_browser_delete)) {
            DeleteListener listener = deleteListener;
            if (listener != null) {
                BrowseController controller = (BrowseController) listener;
                int position = (Integer) getTag();
                String path = controller.fileList.paths[position];
                // "SD:" is stripped before "URI:" is tested. For example, "SD:URI:abc" becomes
                // "URI:abc", so isUri is true and the dialog shows "abc".
                if (path.startsWith("SD:")) {
                    path = path.substring(3);
                }
                boolean isUri = path.startsWith("URI:");
                String shownPath = isUri ? path.substring(4) : path;
                Object dialogState = YesNoDialog.shownRequests;
                DialogType type = isUri ? DialogType.DELETE_FAVS_URI : DialogType.DELETE_FAVS;
                int messageId = isUri ? R.string.text_confirm_favs_uri_delete : R.string.text_confirm_favs_delete;
                // The message is the localized confirmation text, a newline, then the path without
                // its prefixes.
                String message = controller.activity.getString(messageId) + "\n" + shownPath;
                // The callback carries the position and the URI flag, so the confirmed delete acts
                // on the same entry that was shown.
                DeleteCallback callback = new DeleteCallback(controller, position, isUri);
                new YesNoDialog(controller.activity, type, message, callback, true);
            }
        }
    }

}
