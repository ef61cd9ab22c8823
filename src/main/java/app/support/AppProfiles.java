/*
 * The default app hook for the profile service, with no additions.
 */
package app.support;

/**
 * App-specific part of the profile service, loaded by name (lib3c.ui.lib3c_app_profiles); this
 * default has nothing to add.
 */
public class AppProfiles {
    public AppProfiles() {
    }
}
