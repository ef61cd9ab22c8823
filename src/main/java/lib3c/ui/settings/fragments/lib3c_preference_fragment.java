/*
 * Gives the settings screen one type to ask for a help page. lib3c_ui_settings calls getHelpUrl on
 * whichever subclass fills its container.
 */
package lib3c.ui.settings.fragments;

import androidx.preference.PreferenceFragmentCompat;

/**
 * Base of the settings pages: each page sets its preference screen and may name its help page.
 */
public abstract class lib3c_preference_fragment extends PreferenceFragmentCompat {
    /**
     * @return the help page of this settings page, or null for the general one
     */
    public String getHelpUrl() {
        return null;
    }
}
