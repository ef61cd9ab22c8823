/*
 * Hosts the settings header list and the preference pages, choosing the layout by whether it has a
 * settings_header view. onCreate builds the first state only on a fresh start.
 * onPreferenceStartFragment then swaps pages into settings_container for every preference that
 * names a fragment. reloadTheme is static, so theme pages can call it with their activity.
 */
package lib3c.ui.settings;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import app.support.ActivityHelper;
import app.support.AppState;
import app.support.HelpActivity;
import app.support.LocaleHelper;
import app.support.TaskRunnable;

import ccc71.bw.R;

import lib3c.ui.activities.lib3c_activity_control;
import lib3c.ui.settings.fragments.lib3c_header_fragment;
import lib3c.ui.settings.fragments.lib3c_preference_fragment;

/**
 * Settings screen: the header list (the app's header screen) and the page of the picked header.
 * On a narrow screen both use settings_container and a page goes on the back stack; with a
 * settings_header pane the list stays beside the page and the first header opens at start. The
 * extra ":android:show_fragment" opens the named fragment directly. Help opens the page of the
 * shown preference fragment.
 */
public class lib3c_ui_settings extends HelpActivity implements PreferenceFragmentCompat.OnPreferenceStartFragmentCallback {
    /**
     * Index of the header opened beside the list at start.
     */
    public static final int DEFAULT = 0;

    /**
     * The theme settings changed: cached theme values are read again and every screen is
     * recreated.
     */
    public static void reloadTheme(Context context) {
        // Nulling these caches makes the next reader load them again from the settings. Language
        // and ActivityHelper are reloaded before recreateAll, so the recreated screens see the new
        // values.
        AppState.cachedUsageColor = null;
        AppState.fontSizeCache = null;
        AppState.useOutlineIcons = null;
        AppState.useTallIcons = null;
        AppState.loadLanguage(context, context.getResources().getConfiguration());
        LocaleHelper.resetLanguage(context);
        ActivityHelper.load(context);
        lib3c_activity_control.recreateAll();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib3c_ui_settings);
        if (savedInstanceState != null) {
            // the fragment manager restores the shown fragments
            return;
        }

        FragmentManager manager = getSupportFragmentManager();
        // The pane mode is decided by whether the inflated layout has the settings_header view,
        // not by a size check.
        boolean twoPanes = findViewById(R.id.settings_header) != null;
        lib3c_header_fragment header = new lib3c_header_fragment();
        // Lets a caller open one page directly; all intent extras become that fragment's
        // arguments.
        String name = getIntent().getStringExtra(":android:show_fragment");
        if (name != null) {
            // With one pane the header list is not added at all and nothing goes on the back
            // stack. Back from the opened page therefore leaves the screen.
            if (twoPanes) {
                manager.beginTransaction().replace(R.id.settings_header, header).commit();
            }
            // The name must be a fragment class reachable by this class loader; instantiate throws
            // if it is not.
            Fragment fragment = manager.getFragmentFactory().instantiate(getClassLoader(), name);
            fragment.setArguments(getIntent().getExtras());
            // The fragment is tagged with its simple class name, the same tag
            // onPreferenceStartFragment uses.
            manager.beginTransaction().replace(R.id.settings_container, fragment, fragment.getClass().getSimpleName()).commit();
        } else if (twoPanes) {
            // commitNow adds the header synchronously. The task is posted rather than run at once,
            // so it runs after onCreate returns, with the header already in place.
            manager.beginTransaction().replace(R.id.settings_header, header).commitNow();
            // the first header opens beside the list
            new Handler(Looper.getMainLooper()).post(new TaskRunnable(11, this, header));
        } else {
            manager.beginTransaction().replace(R.id.settings_container, header).commit();
        }
    }

    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        FragmentManager manager = getSupportFragmentManager();
        // pref.getFragment() is the class name set on the preference. The preference library calls
        // this method only for preferences that have one.
        Fragment fragment = manager.getFragmentFactory().instantiate(getClassLoader(), pref.getFragment());
        fragment.setArguments(pref.getExtras());
        // Only picks from the header list are recorded; a page opened from inside another page
        // leaves selection unchanged.
        if (caller instanceof lib3c_header_fragment) {
            lib3c_header_fragment.selection = pref.getOrder();
        }
        FragmentTransaction transaction = manager.beginTransaction().replace(R.id.settings_container, fragment, fragment.getClass().getSimpleName());
        // with one pane, back returns to the header list
        if (findViewById(R.id.settings_header) == null) {
            // With two panes, pages replace each other without history, so back leaves the
            // settings screen.
            transaction.addToBackStack(null);
        }
        transaction.commit();
        // Returning true tells the preference library that the fragment switch was handled here.
        return true;
    }

    /**
     * @return the help page of the shown preference fragment, null when it names none
     */
    @Override
    public String getHelpUrl() {
        // Only the container is checked. With two panes the header list sits in settings_header
        // and is never asked.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.settings_container);
        // instanceof is false for null, so an empty container gives null.
        if (fragment instanceof lib3c_preference_fragment) {
            return ((lib3c_preference_fragment) fragment).getHelpUrl();
        }
        return null;
    }
}
