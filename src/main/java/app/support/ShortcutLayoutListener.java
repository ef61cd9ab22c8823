package app.support;

import android.view.ViewTreeObserver;

import lib3c.ui.shortcuts.lib3c_shortcut_create;

/**
 * Requests a new layout of the shortcut list whenever the global layout changes.
 */
public final class ShortcutLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final ShortcutCreateHolder holder;

    public ShortcutLayoutListener(ShortcutCreateHolder holder) {
        this.holder = holder;
    }

    /**
     * The holder's owner must be a lib3c_shortcut_create; any other owner fails the cast on every
     * layout pass.
     */
    @Override
    public final void onGlobalLayout() {
        ((lib3c_shortcut_create) this.holder.owner).shortcutList.requestLayout();
    }
}
