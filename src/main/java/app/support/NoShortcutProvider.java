/*
 * Implements ShortcutProvider with no shortcuts: an empty list, no result intent, zero for both
 * shortcut ids, and false for both the requirement check and the launch.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public final class NoShortcutProvider implements ShortcutProvider {
    @Override
    public final ActivityEntry[] getAllShortcuts() {
        return new ActivityEntry[0];
    }

    @Override
    public final Intent getIntentForResult(Context context, ActivityEntry shortcut, int icon, Intent original, int icon1, int title) {
        // Callers get null here, as no intent is ever built.
        return null;
    }

    @Override
    public final int getShortcutForMain() {
        return 0;
    }

    @Override
    public final int getShortcutForScheduler() {
        return 0;
    }

    @Override
    public final boolean isRequirementFullfilled(Context context, ActivityEntry shortcut) {
        return false;
    }

    @Override
    public final boolean startActivityForShortcut(Activity activity, ActivityEntry shortcut, Intent result) {
        return false;
    }
}
