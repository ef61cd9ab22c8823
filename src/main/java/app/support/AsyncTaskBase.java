/*
 * Bridges HueTask to a progress notification. The task is registered with lib3c_progress_service
 * before the work starts and removed when it ends or is cancelled. Subclasses report through
 * publishProgress, setProgress and setTotalProgress, which fill the shared ProgressInfo and
 * refresh the notification at a limited rate.
 */
package app.support;

import android.app.Activity;
import android.content.Context;

import java.util.concurrent.FutureTask;

import lib3c.ui.progress.lib3c_progress_service;

/**
 * A HueTask that shows its progress while it runs: a notification (lib3c_progress_service) that
 * opens the progress screen (lib3c_ui_progress), from which a cancellable task can be stopped.
 * Subclasses do their work in doInBackground() and get the end in onPostExecute(Void).
 */
public abstract class AsyncTaskBase extends HueTask implements SupportProgress {
    public final Context context;
    public final Context appContext;
    // the running work, cancelled from the progress screen
    public final FutureTask task;
    // unit of setProgress values: 0 plain steps, 2 bytes, 3 KB
    public int progressType = 0;
    public final ProgressInfo info;
    public long lastUpdate = 0;

    public AsyncTaskBase(Context context, int titleRes, int iconRes, boolean cancellable) {
        this(context, context.getString(titleRes), iconRes, cancellable, false);
    }

    public AsyncTaskBase(Context context, String title, int iconRes) {
        this(context, title, iconRes, false, false);
    }

    public AsyncTaskBase(Context context, String title, int iconRes, boolean cancellable, boolean indeterminate) {
        super();
        this.context = context;
        // The application context is used when there is one, so the progress service does not hold
        // on to an activity.
        this.appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.task = future;
        this.info = new ProgressInfo(this, title, iconRes, cancellable, indeterminate);
    }

    public abstract void doInBackground();

    @Override
    public final void doInBackground(Object[] params) {
        // Registered before the work starts; the last argument tells whether the task began from
        // an activity.
        lib3c_progress_service.addTask(appContext, info, context instanceof Activity);
        doInBackground();
    }

    /**
     * The result arrives here from the main thread and goes on to onPostExecute(Void).
     */
    @Override
    public void onPostExecute(Object result) {
        deliverResult(result);
    }

    public void deliverResult(Object result) {
        // A subclass overrides the Void version and must call super, or the progress entry stays.
        onPostExecute((Void) result);
    }

    /**
     * The task ended: its progress is removed.
     */
    public void onPostExecute(Void result) {
        lib3c_progress_service.removeTask(appContext, info);
    }

    @Override
    public void onCancelled() {
        // A cancelled task removes its progress in the same way as a finished one.
        lib3c_progress_service.removeTask(appContext, info);
    }

    /**
     * Progress of the whole task: value out of max, and what is being done.
     */
    public final void publishProgress(int max, int value, String message) {
        info.message2 = message;
        updateProgress(max, value);
    }

    /**
     * Progress within the current item (e.g. a file being copied), values in progressType units.
     */
    public final void setProgress(int max, int value, String name) {
        if (progressType == 2 || progressType == 3) {
            // progressType 3 passes base 1 to formatSize, and type 2 passes base 0.
            int base = progressType == 3 ? 1 : 0;
            info.message2 = name + " (" + DateFormats.formatSize(value, base, 1) + " / " + DateFormats.formatSize(max, base, 1) + ")";
        } else {
            info.message2 = name;
        }
        updateProgress(max, value);
    }

    /**
     * Position of the current item among all, e.g. (5, 2) shows "2 / 5".
     */
    public final void setTotalProgress(int total, int index) {
        info.message = index + " / " + total;
        lib3c_progress_service.update(appContext);
    }

    private void updateProgress(int max, int value) {
        // The long multiply avoids overflow: max 2,000,000,000 with value 1,000,000,000 gives 50.
        // A max of 0 gives 0.
        int percent = max > 0 ? (int) (value * 100L / max) : 0;
        long now = System.currentTimeMillis();
        // the notification is rebuilt on each new percentage, else at most every 250 ms
        if (percent != info.progress || now - lastUpdate > 250) {
            // Clamped to 0..100, so a value beyond max shows 100.
            info.progress = Math.max(0, Math.min(100, percent));
            lastUpdate = now;
            lib3c_progress_service.update(appContext);
        }
    }
}
