/*
 * Reloads the language for the current configuration and clears the stored theme choice so that it
 * is resolved again.
 */
package app.support;

import android.content.Context;

public final class ResourceLoader {
    /**
     * Reads the language and theme settings again, after the resource caches were cleared.
     */
    public static void load(Context context) {
        AppState.loadLanguage(context, context.getResources().getConfiguration());
        AppState.lightTheme = null;
    }
}
