/*
 * Plain holder of three public mutable fields; nothing is set at construction.
 */
package app.support;

import androidx.fragment.app.Fragment;
import androidx.preference.Preference;

import lib3c.ui.settings.lib3c_ui_settings;

/**
 * The settings screen, page and preference that a data-folder change (SettingsActionTask mode 1)
 * works on.
 */
public final class PrefContext {
    public lib3c_ui_settings activity;
    public Fragment fragment;
    public Preference preference;
}
