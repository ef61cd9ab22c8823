/*
 * An Application subclass that installs multidex and split support when its base context attaches.
 * On create, it sets up the root helper, the activity control instance and a background task. On a
 * configuration change, it reloads the language if that changed. Otherwise, on Android Q and
 * later, it follows the system day/night mode unless a theme was chosen.
 */
package lib3c.application;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.util.Log;

import androidx.multidex.MultiDex;

import app.support.AppState;
import app.support.BackgroundTask;
import app.support.Lib3cUtils;
import app.support.LocaleHelper;
import app.support.SplitCompatInstaller;

import ccc71.bw.R;

import lib3c.lib3c_root;
import lib3c.ui.activities.lib3c_activity_control;
import lib3c.ui.settings.lib3c_ui_settings;

public class lib3c_application extends Application {
    public String language = null;

    @Override
    public final void attachBaseContext(Context base) {
        super.attachBaseContext(base);

        // Install multidex lib
        MultiDex.install(this);

        SplitCompatInstaller.install(this);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);

        String resolve = AppState.loadLanguage(this, newConfig);
        // A language change returns early, so if the language and night mode change together, only
        // the language is applied in that call.
        if (resolve != null && !resolve.equals(language)) {
            language = AppState.loadLanguage(this, newConfig);
            try {
                LocaleHelper.resetLanguage(this);
                lib3c_activity_control.refreshAll();
            }
            catch (Exception e) {
                Log.e("3c.app", "Failed to change language", e);
            }
            return;
        }
        // compare UI mode in config with current prefs
        boolean uiDay = (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO;
        boolean prefsLight = AppState.isLightTheme();
        if (uiDay != prefsLight) {
            if (Lib3cUtils.isSdkAtLeast(Build.VERSION_CODES.Q)) {
                // only follow the system when no theme was chosen explicitly
                if (AppState.getPrefs().getInt(lib3c_root.getAppContext().getString(R.string.PREFSKEY_LIGHT_THEME), -1) == -1) {
                    // The default colors follow the system mode, and the theme is then reloaded to
                    // apply them.
                    AppState.setDefaultColors(this, (newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO);
                    lib3c_ui_settings.reloadTheme(this);
                }
            }
        }
    }

    @Override
    public void onCreate() {
        lib3c_root.init(this);

    	// create application
        super.onCreate();

        // init activity control
        lib3c_activity_control.instance = new lib3c_activity_control();
        
        // create background task
        new BackgroundTask(this);
    }
}
