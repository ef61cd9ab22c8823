/*
 * A theme settings screen that only adds its help page address to the inherited fragment.
 */
package ccc71.bw.fragments;

import lib3c.ui.settings.fragments.lib3c_theme_fragment;

public class theme_prefs extends lib3c_theme_fragment {
    @Override
    public final String getHelpUrl() {
        return "https://support.example/wp/?page_id=929";
    }
}
