/*
 * Runs one deferred action chosen by kind, so a single Runnable type can be posted for many
 * unrelated jobs. Each case casts target and arg to the types it needs, so a caller must pair the
 * kind with matching objects or run() throws ClassCastException. Kinds 0 to 6 pass the pair
 * straight to a callback or static helper. Kinds 7 and 8 update battery history screens, 9 ends a
 * scheduled job, 10 wraps a background task, and any other kind opens the first settings header.
 */
package app.support;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import androidx.browser.trusted.TrustedWebActivityServiceConnectionPool;
import androidx.constraintlayout.motion.widget.ViewTransition;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.DispatchQueue;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.profileinstaller.ProfileInstallerInitializer;
import androidx.window.embedding.ExtensionEmbeddingBackend;
import androidx.window.layout.SidecarWindowBackend;
import androidx.window.layout.WindowLayoutInfo;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;

import java.util.Calendar;
import java.util.List;

import lib3c.app.battery.widgets.ccc71_history_view;
import lib3c.ui.settings.fragments.lib3c_header_fragment;
import lib3c.ui.settings.lib3c_ui_settings;

public final class TaskRunnable implements Runnable {
    public final int kind;
    public final Object target;
    public final Object arg;

    public TaskRunnable(int kind, Object target, Object arg) {
        this.kind = kind;
        this.target = target;
        this.arg = arg;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                TrustedWebActivityServiceConnectionPool.a(
                        (TrustedWebActivityServiceConnectionPool) target, (Uri) arg);
                break;
            case 1:
                ViewTransition.a((ViewTransition) target, (View[]) arg);
                break;
            case 2:
                ((ResourcesCompat.FontCallback) target).onFontRetrieved((Typeface) arg);
                break;
            case 3:
                DispatchQueue.a((DispatchQueue) target, (Runnable) arg);
                break;
            case 4:
                ProfileInstallerInitializer.a((ProfileInstallerInitializer) target, (Context) arg);
                break;
            case 5:
                ExtensionEmbeddingBackend.SplitListenerWrapper.a(
                        (ExtensionEmbeddingBackend.SplitListenerWrapper) target,
                        (List) arg);
                break;
            case 6:
                SidecarWindowBackend.WindowLayoutChangeCallbackWrapper.a(
                        (SidecarWindowBackend.WindowLayoutChangeCallbackWrapper) target,
                        (WindowLayoutInfo) arg);
                break;
            case 7:
                // UiTask posts this in mode 0 with a 250 ms delay. The history view's visible
                // range, read as two longs, becomes the highlight on the owner fragment's graph: a
                // range of {a, b} highlights a through b.
                UiTask task = (UiTask) target;
                ccc71_history_view view = (ccc71_history_view) arg;

                long[] range = view.getViewRange();
                ((WatchHistoryFragment) task.owner).graphView.setHighlight(
                        range[0], range[1], false);
                break;
            case 8:
                HistoryPresenter presenter = (HistoryPresenter) target;
                Calendar date = (Calendar) arg;

                HistoryState state = presenter.state;
                // A date already in the state's list is not added again, so posting an equal
                // Calendar twice adds it only once.
                if (!state.dates.contains(date)) {
                    presenter.addDate(date);
                }
                state.lock.getClass();
                break;

            case 9:
                JobService svc = (JobInfoSchedulerService) target;
                JobParameters params = (JobParameters) arg;

                // Passing false to jobFinished tells the system the job is done and should not be
                // rescheduled.
                svc.jobFinished(params, false);
                break;
            case 10:
                BackgroundExecutor exec = (BackgroundExecutor) target;
                Runnable run = (Runnable) arg;

                // exec.finish() runs on every path. It runs after success and after a logged
                // failure, where the task's Throwable is then swallowed. If logging itself throws,
                // it runs before that error is rethrown.
                try {
                    run.run();
                } catch (Throwable ex) {
                    try {
                        Log.e("3c.lib", "Failed to execute background task", ex);
                        AppState.logCrash(true, ex);
                    } catch (Throwable ex2) {
                        exec.finish();
                        throw ex2;
                    }
                }
                exec.finish();
                break;
            default:
                lib3c_ui_settings settings = (lib3c_ui_settings) target;
                PreferenceFragmentCompat header = (lib3c_header_fragment) arg;

                // Only a null first preference is skipped; otherwise the settings screen navigates
                // to the fragment of the header's first entry.
                Preference pref = header.getPreferenceScreen().getPreference(0);
                if (pref != null) {
                    settings.onPreferenceStartFragment(header, pref);
                }
                break;
        }
    }
}
