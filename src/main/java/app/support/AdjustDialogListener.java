/*
 * Keeps a dialog activity's window within 90% of the screen on each layout pass. The decor view's
 * measured size is compared with the display size, and the window layout is overridden only for a
 * dimension that is over the cap.
 */
package app.support;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

/**
 * Each time a DialogActivity is laid out around its content, a window dimension larger than 90% of
 * the screen is fixed at 90%; a dimension within that bound keeps its layout (wrap-content), so the
 * window grows with its content.
 */
public final class AdjustDialogListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final DialogActivity activity;

    public AdjustDialogListener(DialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onGlobalLayout() {
        Window window = activity.getWindow();
        View decor = window.getDecorView();
        // Skips passes before the first real layout (width 0) or when the dialog has no root yet.
        if (DialogActivity.getDialogRoot(activity) == null || decor.getWidth() == 0) {
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // The multiply comes before the divide. On a 1080 px wide screen the cap is 972: a 1000 px
        // decor is set to 972, while a 900 px decor keeps the current attribute width.
        int width = decor.getWidth() > metrics.widthPixels * 9 / 10 ? metrics.widthPixels * 9 / 10 : attributes.width;
        int height = decor.getHeight() > metrics.heightPixels * 9 / 10 ? metrics.heightPixels * 9 / 10 : attributes.height;
        // setLayout starts another layout pass, so it is called only on a change to avoid looping.
        if (width != attributes.width || height != attributes.height) {
            window.setLayout(width, height);
        }
    }
}
