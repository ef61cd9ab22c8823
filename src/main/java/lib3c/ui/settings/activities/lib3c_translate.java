/*
 * Opens the translation editor with the app's themed context and records the current locale.
 * onCreate starts TranslationTask with this activity as its only argument. onPause saves only when
 * the list already holds a TranslationAdapter, so pausing before loading has finished saves
 * nothing.
 */
package lib3c.ui.settings.activities;

import android.content.Context;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.support.ActivityHelper;
import app.support.BackgroundTask;
import app.support.LocaleHelper;
import app.support.SplitCompatInstaller;
import app.support.TranslationAdapter;
import app.support.TranslationTask;

import ccc71.bw.R;

import java.util.Locale;

/**
 * Translation editor for the current language: TranslationTask lists the app strings with their
 * English text and saved translation; edits are saved (BackgroundTask 4) when the screen pauses.
 */
public class lib3c_translate extends AppCompatActivity {
    public Locale locale;

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(ActivityHelper.wrapContext(base));
        ActivityHelper.prepareActivity(this);
        SplitCompatInstaller.install(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate so the inflated views use it.
        setTheme(ActivityHelper.getThemeId());
        super.onCreate(savedInstanceState);
        locale = LocaleHelper.getLocale(this);
        setContentView(R.layout.lib3c_translate);
        // The cast to Object[] passes the one-element array as the varargs array itself, instead
        // of wrapping it in another array.
        new TranslationTask(this).execute((Object[]) new lib3c_translate[]{this});
    }

    @Override
    public void onPause() {
        super.onPause();
        ListView list = findViewById(R.id.translation_table);
        // The instanceof check also covers a list that has no adapter yet (null).
        if (list.getAdapter() instanceof TranslationAdapter) {
            TranslationAdapter adapter = (TranslationAdapter) list.getAdapter();
            new BackgroundTask(4, this, new Object[]{adapter.keys, adapter.translations});
        }
    }
}
