/*
 * Works out which locale the stored language setting means, then applies it both as the JVM
 * default and to the application's resource configuration.
 */
package app.support;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies the language chosen in the settings (or the system one) to the app's resources.
 */
public final class LocaleHelper {
    /**
     * @return the locale of the stored language, keeping the country when the language is the
     * current one
     */
    public static Locale getLocale(Context context) {
        String language = AppState.getLanguage(context);
        Locale current = context.getResources().getConfiguration().locale;
        // With no stored language the current configuration is kept unchanged.
        if (language == null || language.isEmpty()) {
            return current;
        }
        // For example, a stored "fr" while the current locale is fr_CA returns fr_CA, so the
        // region is kept; a stored "de" returns a new locale with the language only.
        if (current != null && language.equals(current.getLanguage())) {
            return current;
        }
        return new Locale(language);
    }

    /**
     * Sets the stored language as the locale of the application resources.
     */
    public static void resetLanguage(Context context) {
        // Falls back to the given context when it has no application context.
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Locale locale = getLocale(app);
        Locale.setDefault(locale);
        Resources resources = app.getResources();
        // Edits a copy of the current configuration, so only the locale differs from the live one
        // when updateConfiguration applies it.
        Configuration configuration = new Configuration(resources.getConfiguration());
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
