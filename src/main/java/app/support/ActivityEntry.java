/*
 * Describes one launchable shortcut by id and "package/class" component. It is built either from
 * one of this app's activity classes, with its resources resolved at once, or from a bare
 * component string whose icon, labels and colour start unset.
 */
package app.support;

import android.content.Context;

import lib3c.lib3c_root;

/**
 * One shortcut: an activity of this app (class, icons and labels) or of another app
 * ("package/class", label and icon read from the package manager when shown).
 */
public final class ActivityEntry {
    public final int id;
    // "package/class"
    public final String component;
    public int icon;
    public int notificationIcon;
    public int color;
    public String label;
    public String name;
    // store path of the app owning the component, its package name first
    public String storePath;
    // position in the nav bar, -1 for a fixed entry
    public int position;

    /**
     * An activity of another app, component is "package/class".
     */
    public ActivityEntry(int id, String component) {
        this.id = id;
        this.component = component;
        // The store path starts out as the component itself, so the package name comes first.
        this.storePath = component;
    }

    /**
     * An activity of this app, always in the nav bar.
     */
    public ActivityEntry(int id, Class activityClass, int iconRes, int labelRes, int label2Res, int notificationIconRes, int notificationIconLightRes) {
        Context context = lib3c_root.getContext();
        this.id = id;
        this.component = context.getPackageName() + "/" + activityClass.getName();
        this.storePath = component;
        this.icon = iconRes;
        // The notification icon follows the theme in force when the entry is built; a later theme
        // change does not update it.
        this.notificationIcon = AppState.isLightTheme() ? notificationIconLightRes : notificationIconRes;
        this.label = context.getString(labelRes);
        this.name = context.getString(label2Res);
        // An entry built from a component string keeps the default position 0 instead.
        this.position = -1;
    }
}
