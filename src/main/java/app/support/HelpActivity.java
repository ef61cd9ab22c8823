/*
 * All screens extend this class, so context wrapping, theming, resume bookkeeping and the help
 * menu work the same on each of them. A subclass only supplies getHelpUrl(), and may return null
 * to leave help handling to the superclass.
 */
package app.support;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import ccc71.bw.R;

/**
 * Base of the app's screens: the context is wrapped and the activity registered through
 * ActivityHelper, the app theme is set before the views are built, and the options menu offers
 * help, which opens getHelpUrl() when it names a page.
 */
public abstract class HelpActivity extends AppCompatActivity {
    /**
     * Icon loading started for this screen, released through HostDetachListener.
     */
    public IconRequest activeRequest;

    public abstract String getHelpUrl();

    @Override
    public void attachBaseContext(Context base) {
        // The wrapped context has to reach super first, because the later steps run against the
        // context the activity ends up with.
        super.attachBaseContext(ActivityHelper.wrapContext(base));
        ActivityHelper.prepareActivity(this);
        SplitCompatInstaller.install(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so views created there pick it up.
        setTheme(ActivityHelper.getThemeId());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs after super.onResume, so ActivityHelper sees the activity already resumed.
        ActivityHelper.resumeActivity(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.at_help, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String url;
        // When the URL is null, or the item is any other one, the call falls through to the
        // superclass.
        if (item.getItemId() == R.id.menu_help && (url = getHelpUrl()) != null) {
            ActivityHelper.openUrl(this, url);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
