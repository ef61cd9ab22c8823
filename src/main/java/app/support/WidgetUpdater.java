/*
 * Asks every widget provider of this package to redraw. Providers of other packages are skipped.
 * Each of the app's own providers gets an explicit ACTION_APPWIDGET_UPDATE broadcast listing all
 * of its widget ids, which makes that provider run its update for them.
 */
package app.support;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.Intent;

/**
 * Refreshes the home screen widgets of this app after a settings change.
 */
public final class WidgetUpdater {
    public static void updateSettings(Context context) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        if (manager == null)
            return;
        for (AppWidgetProviderInfo info : manager.getInstalledProviders()) {
            if (!context.getPackageName().equals(info.provider.getPackageName()))
                continue;
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            intent.setComponent(info.provider);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, manager.getAppWidgetIds(info.provider));
            context.sendBroadcast(intent);
        }
    }
}
