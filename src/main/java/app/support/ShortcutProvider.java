/*
 * The contract an app implements to list its shortcuts, build or launch the intent for a chosen
 * entry, check whether an entry's requirements are met, and return the int values used for the
 * main and scheduler shortcuts.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The shortcuts an app offers (notification shortcut, nav bar): lib3c.ui.lib3c_shortcuts, or
 * NoShortcutProvider when the app has none.
 */
public interface ShortcutProvider {
    ActivityEntry[] getAllShortcuts();

    /**
     * @return an intent of the provider's own for the entry, or null for the entry's component
     */
    Intent getIntentForResult(Context context, ActivityEntry entry, int id, Intent parent, int launchMode, int flags);

    /**
     * @return true when the provider started the activity itself
     */
    boolean startActivityForShortcut(Activity activity, ActivityEntry entry, Intent parent);

    boolean isRequirementFullfilled(Context context, ActivityEntry entry);

    int getShortcutForMain();

    int getShortcutForScheduler();
}
