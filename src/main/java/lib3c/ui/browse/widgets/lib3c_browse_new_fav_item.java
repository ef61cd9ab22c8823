/*
 * A row of two buttons for adding a favourite: "new", with its left icon shrunk to 18dp, and "from
 * provider", which fills the remaining width. onClick casts the listener to BrowseController. The
 * new button opens the edit dialog with an empty path and name. The provider button stores a
 * DocumentTreeRequest in AppState.documentTreeRequest and launches the system folder picker with
 * request code 10001. The request holds only weak references, so keeping it in static state does
 * not keep the activity, file list or controller alive.
 */
package lib3c.ui.browse.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.support.AppState;
import app.support.BrowseController;
import app.support.DocumentTreeRequest;
import app.support.FileListData;
import app.support.HueDrawables;
import app.support.NewFavListener;
import app.support.RefreshListener;

import ccc71.bw.R;

import java.lang.ref.WeakReference;

import lib3c.ui.widgets.lib3c_button;

public class lib3c_browse_new_fav_item extends LinearLayout implements View.OnClickListener {
    public final lib3c_button newButton;
    public final lib3c_button providerButton;

    public NewFavListener listener = null;

    public lib3c_browse_new_fav_item(Context context) {
        // With icon 0 there is no left drawable, so draw is null and the resize step is skipped.
        this(context, 0);
    }
    public lib3c_browse_new_fav_item(Context context, int icon) {
        super(context);
        float scale = getResources().getDisplayMetrics().density;

        setOrientation(HORIZONTAL);
        setPadding((int) (5 * scale), (int) (5 * scale), (int) (5 * scale), (int) (5 * scale));

        newButton = new lib3c_button(context);
        newButton.setText(R.string.text_new);
        // This sets the drawable's bounds to its intrinsic size, and the resize block below reads
        // those bounds.
        newButton.setCompoundDrawablesWithIntrinsicBounds(icon, 0, 0, 0);
        addView(newButton, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        ((LinearLayout.LayoutParams) newButton.getLayoutParams()).setMargins((int) (5 * scale), (int) (5 * scale), (int) (5 * scale), (int) (5 * scale));
        ((LinearLayout.LayoutParams) newButton.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
        newButton.setOnClickListener(this);
        // resize the icon
        Drawable draw = newButton.getCompoundDrawables()[0];
        if (draw != null) {
            Rect bounds = draw.getBounds();
            // Half the excess over 18dp is trimmed from each side, keeping the icon centred. At
            // density 2.0 a 49 px wide icon gives dx 6.5: left 0 becomes 6 and right 49 becomes 42
            // after the int conversion, so the width is 36 px.
            float dx = bounds.width() - 18 * scale;
            dx /= 2;
            bounds.right -= dx;
            bounds.left += dx;
            dx = bounds.height() - 18 * scale;
            dx /= 2;
            bounds.bottom -= dx;
            bounds.top += dx;
            draw.setBounds(bounds);
            // setCompoundDrawablesRelative keeps the bounds already set on the drawable, unlike
            // the intrinsic-bounds variant, so the 18dp size holds.
            newButton.setCompoundDrawablesRelative(draw, null, null, null);
        }

        providerButton = new lib3c_button(context);
        providerButton.setText(R.string.from_provider);
        // MATCH_PARENT with weight 1 lets this button take whatever width the new button leaves.
        addView(providerButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
        ((LinearLayout.LayoutParams) providerButton.getLayoutParams()).setMargins((int) (5 * scale), (int) (5 * scale), (int) (5 * scale), (int) (5 * scale));
        ((LinearLayout.LayoutParams) providerButton.getLayoutParams()).gravity = Gravity.CENTER_VERTICAL;
        providerButton.setOnClickListener(this);
    }

    public void setIcon(int res) {
        Context context = getContext();
        if (!AppState.getUseTallIcon())
            throw null;
        HueDrawables.applyHue(res, 0, context, null);
    }
    public void setIcon(Bitmap bm) {
        SparseArray hueCache = HueDrawables.hueCache;
        throw null;
    }
    /**
     * Only newButton changes; providerButton keeps its own size and colour.
     */
    public void setTextSize(float size) {
        newButton.setTextSize(size);
    }

    public void setTextColor(int color) {
        newButton.setTextColor(color);
    }

    public void setOnNewListener(NewFavListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        // With no listener set, clicks on either button are ignored.
        NewFavListener current = listener;
        if (current != null) {
            if (v == newButton) {
                BrowseController controller = (BrowseController) current;
                // This refresh callback is built with 1; the edit button in the edit row uses 0.
                RefreshListener refresh = new RefreshListener(controller, 1);
                // Empty path and name open the dialog for a new entry rather than an existing one.
                BrowseController.showEditDialog(controller.activity, "", "", refresh);
            } else if (v == providerButton) {
                BrowseController controller = (BrowseController) current;
                Activity activity = controller.activity;
                try {
                    FileListData fileList = controller.fileList;
                    DocumentTreeRequest request = new DocumentTreeRequest();
                    // Weak references let the stored request lapse if the activity or controller
                    // is destroyed before the picker returns.
                    request.activity = new WeakReference<>(activity);
                    request.fileList = new WeakReference<>(fileList);
                    request.controller = new WeakReference<>(controller);
                    // The request is stored before the picker starts, so it is already in place
                    // when the result for 10001 arrives.
                    AppState.documentTreeRequest = request;
                    Intent intent = new Intent("android.intent.action.OPEN_DOCUMENT_TREE");
                    // read and persistable URI permission grants
                    intent.setFlags(66);
                    // If launching fails, for example when no app handles the action, the
                    // exception is only logged and the row does not change.
                    activity.startActivityForResult(intent, 10001);
                } catch (Exception e) {
                    Log.e("3c.ui.browse", "Failed to open document tree");
                }
            }
        }
    }
}
