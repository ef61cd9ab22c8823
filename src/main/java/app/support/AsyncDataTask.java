/*
 * A settings task with two modes. Mode 0 empties both the in-memory copy of the preferences and
 * the stored file, and its completion updates the shortcut notification and reloads the theme. Any
 * other mode asks the app's actions handler to clear its caches.
 */
package app.support;

import ccc71.bw.R;

import lib3c.ui.settings.fragments.lib3c_general_fragment;
import lib3c.ui.settings.lib3c_shortcut_service;
import lib3c.ui.settings.lib3c_ui_settings;

/**
 * Mode 0 resets every setting (confirmed by the user), then reloads the screens and the shortcut
 * notification. Mode 1 clears the app's caches.
 */
public final class AsyncDataTask extends AsyncTaskBase {
    public final lib3c_general_fragment fragment;
    public final lib3c_ui_settings settings;
    public final int mode;

    public AsyncDataTask(lib3c_general_fragment fragment, lib3c_ui_settings settings, int mode) {
        // The progress shows the processing text with no icon and cannot be cancelled.
        super(settings, R.string.text_processing, 0, false);
        this.fragment = fragment;
        this.settings = settings;
        this.mode = mode;
    }

    @Override
    public final void doInBackground() {
        switch (mode) {
            case 0: {
                Preferences prefs = AppState.getPrefs();
                // clear() tells the change listeners no key, so the copy is emptied here
                synchronized (prefs.values) {
                    prefs.values.clear();
                }
                // commit writes synchronously, which suits this background thread.
                prefs.shared.edit().clear().commit();
                break;
            }
            default:
                // Every mode other than 0 lands here.
                ActivityHelper.getHandler().clearCache(appContext);
        }
    }

    @Override
    public final void onPostExecute(Void result) {
        super.onPostExecute(result);
        if (mode == 0) {
            lib3c_shortcut_service.update(appContext);
            lib3c_ui_settings.reloadTheme(settings);
        }
    }
}
