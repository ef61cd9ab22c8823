/*
 * Declares the shortcuts this app offers through ShortcutProvider: three that open activities in
 * other packages, and two for this app's main battery screen and its settings, each with icons and
 * labels. getShortcutForMain returns the main shortcut's ID, and the other feature queries return
 * 0, the same value as SHORTCUT_MAIN. Every entry counts as available, no custom intent or launch
 * is provided, and callers fall back on their own handling.
 */
package lib3c.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.support.ActivityEntry;
import app.support.PackagePrefixes;
import app.support.ShortcutProvider;

import ccc71.bw.R;
import ccc71.bw.activities.battery_tabs;
import ccc71.bw.activities.settings;

public class lib3c_shortcuts implements ShortcutProvider {

    // shortcut IDs
    private static final int SHORTCUT_MAIN = 0;
    /**
     * The IDs skip values (0, 1, 9, 11, 12), but each entry in getAllShortcuts uses a different
     * one.
     */
    private static final int SHORTCUT_SETTINGS = 1;
    private static final int SHORTCUT_EXTERNAL_BM = 9;
    private static final int SHORTCUT_EXTERNAL_BS = 11;
    private static final int SHORTCUT_EXTERNAL_TB = 12;

    @Override
    public ActivityEntry[] getAllShortcuts() {
        // Each external entry joins a package prefix, "/", and a class name into a package/class
        // component string.
        return new ActivityEntry[]{
                new ActivityEntry(SHORTCUT_EXTERNAL_TB, PackagePrefixes.externalTB + "/ccc71.at.at_main_popup"),
                new ActivityEntry(SHORTCUT_EXTERNAL_BM, PackagePrefixes.externalBM + "/ccc71.at.activities.battery.at_batt_tabs"),
                new ActivityEntry(SHORTCUT_EXTERNAL_BS, PackagePrefixes.externalBS + "/ccc71.bs.bs_activity"),
                new ActivityEntry(SHORTCUT_MAIN, battery_tabs.class, R.mipmap.ic_launcher, R.string.app_name, R.string.app_name,R.drawable.ic_watch,R.drawable.ic_watch_light),
                new ActivityEntry(SHORTCUT_SETTINGS, settings.class, R.drawable.ic_launcher_settings, R.string.menu_settings, R.string.menu_settings, R.drawable.ic_action_settings, R.drawable.ic_action_settings_light)
        };
    }

    @Override
    public Intent getIntentForResult(Context context, ActivityEntry entry, int id, Intent parent, final int launchMode, final int flags) {
        // This returns null for every entry, so no shortcut gets a custom intent.
        return null;
    }

    @Override
    public boolean startActivityForShortcut(Activity context, ActivityEntry entry, Intent parent) {
        // This returns false for every entry, so this provider never launches a shortcut itself.
        return false;
    }

    @Override
    public boolean isRequirementFullfilled(Context context, ActivityEntry entry) {
        // This returns true for every entry, so no shortcut is hidden for missing requirements.
        return true;
    }

    @Override
    public int getShortcutForMain() {
        return SHORTCUT_MAIN;
    }

    /**
     * These feature queries return 0, which equals SHORTCUT_MAIN, since the app defines no
     * separate shortcut for them.
     */
    public int getShortcutForCPU() {
        return 0;
    }

    @Override
    public int getShortcutForScheduler() {
        return 0;
    }

    public int getShortcutForTweaksSD() {
        return 0;
    }

    public int getShortcutForTweaksMEM() {
        return 0;
    }

    public int getShortcutForFirewall() {
        return 0;
    }

    public int getShortcutForApps() {
        return 0;
    }

    public int getShortcutForAnalyzer() {
        return 0;
    }
}
