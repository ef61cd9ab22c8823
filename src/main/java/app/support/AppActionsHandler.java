/*
 * Declares the app-specific hooks that shared code calls into; SupportReportTask, for one, calls
 * addSupportFiles so the app can put its own files into a support report.
 */
package app.support;

import android.content.Context;

public interface AppActionsHandler {

    void exportWidgets(final Context context);

    void addSupportFiles(final Context context, final SupportFileWriter writer, final String dataDirectory, final SupportProgress progress);

    Class getSettingsActivity();

    int getHeaderId();

    void updateImportedSettings(final Context p0, final String p1, final String p2);

    void clearCache(final Context context);
}
