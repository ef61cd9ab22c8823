package app.support;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;

/**
 * Once a DialogActivity is laid out around its content, its window keeps that size within 90% of
 * the screen, then the listener removes itself.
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
        decor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (DialogActivity.getDialogRoot(activity) == null || decor.getWidth() == 0) {
            return;
        }
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int width = Math.min(decor.getWidth(), metrics.widthPixels * 9 / 10);
        int height = Math.min(decor.getHeight(), metrics.heightPixels * 9 / 10);
        if (width != decor.getWidth() || height != decor.getHeight()) {
            window.setLayout(width, height);
        }
    }
}
