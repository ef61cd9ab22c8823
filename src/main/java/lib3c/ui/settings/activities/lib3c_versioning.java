/*
 * Builds the version screen: a line with the app name and the installed version name, plus two
 * buttons wired through VersioningClickListener with indexes 0 and 1. The static click handlers
 * take the activity as a parameter and keep no state of their own. The secondary handler passes
 * the activity to ActivityHelper.handleSelection with a null selection. A launching intent without
 * the show_donate extra leaves the secondary button visible.
 */
package lib3c.ui.settings.activities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.support.ActivityHelper;
import app.support.SplitCompatInstaller;
import app.support.VersioningClickListener;

import ccc71.bw.R;

import lib3c.lib3c_root;

/**
 * Shows the installed version. The primary button closes the screen; the secondary one, shown
 * unless the extra "show_donate" is false, offers the in-app donation.
 */
public class lib3c_versioning extends AppCompatActivity {

    /**
     * @return the installed version name, or "undefined" when the package cannot be read
     */
    public static String getInstalledVersion() {
        // Uses the application context from lib3c_root, so it can be called without an activity.
        Context context = lib3c_root.getAppContext();
        try {
            // Flag 0 asks for the basic package info only, which already includes versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "undefined";
        }
    }

    public static void onPrimaryButtonClick(lib3c_versioning versioning, View view) {
        versioning.finish();
    }

    public static void onSecondaryButtonClick(lib3c_versioning versioning, View view) {
        ActivityHelper.handleSelection(versioning, null);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(ActivityHelper.wrapContext(base));
        ActivityHelper.prepareActivity(this);
        SplitCompatInstaller.install(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(ActivityHelper.getThemeId());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib3c_versioning);
        ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.app_name) + " " + getInstalledVersion());
        // The click listeners get the activity and an index; the handlers are static, so they take
        // the activity from that listener rather than from a field.
        findViewById(R.id.button_primary).setOnClickListener(new VersioningClickListener(this, 0));
        View donate = findViewById(R.id.button_secondary);
        donate.setOnClickListener(new VersioningClickListener(this, 1));
        if (!getIntent().getBooleanExtra("show_donate", true)) {
            donate.setVisibility(View.GONE);
        }
    }
}
