/*
 * Displays one running task, identified by an integer id carried in the launching intent. Fixed
 * texts come from intent extras; the changing messages and progress come from polling
 * lib3c_progress_service.getTask. showIntent fills the id and views both on create and when a new
 * intent arrives. onResume starts run, which reposts itself on the main-thread handler every 500
 * ms and finishes the screen once the id matches no listed task. onPause removes pending posts, so
 * polling stops while the screen is hidden.
 */
package lib3c.ui.progress;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.support.ActivityHelper;
import app.support.ProgressInfo;

import ccc71.bw.R;

/**
 * Progress screen opened from the progress notification: title, step, progress and current
 * operation of a running task, followed live, with a cancel button for a cancellable task. It
 * closes when the task ends.
 */
public class lib3c_ui_progress extends Activity implements View.OnClickListener, Runnable {
    /**
     * getTask compares this id with ProgressInfo.hashCode(). It is 0 when the intent has no id
     * extra, and 0 matches only a task whose hashCode is 0.
     */
    public int taskId;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public TextView message;
    public TextView message2;
    public ProgressBar progressBar;

    @Override
    public final void attachBaseContext(Context newBase) {
        super.attachBaseContext(ActivityHelper.wrapContext(newBase));
        ActivityHelper.prepareActivity(this);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib3c_ui_progress);
        message = findViewById(R.id.progress_msg);
        message2 = findViewById(R.id.progress_msg2);
        progressBar = findViewById(R.id.progress_bar);
        Button cancel = findViewById(R.id.progress_cancel);
        cancel.setOnClickListener(this);
        showIntent(getIntent());
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the intent makes later getIntent() calls return the new extras rather than those
        // of the first launch.
        setIntent(intent);
        showIntent(intent);
    }

    public final void showIntent(Intent intent) {
        // A new intent may name a different task. run reads this field on every poll, so the next
        // poll follows the new id.
        taskId = intent.getIntExtra("ccc71.background.activity_id", 0);
        setTitle(intent.getStringExtra(Intent.EXTRA_TITLE));
        message.setText(intent.getStringExtra("ccc71.progress.msg"));
        message2.setText(intent.getStringExtra("ccc71.progress.msg2"));
        progressBar.setIndeterminate(intent.getBooleanExtra("ccc71.progress.indeterminate", false));
        // The button stays hidden unless the extra is present and true.
        findViewById(R.id.progress_cancel).setVisibility(intent.getBooleanExtra("ccc71.progress.cancellable", false) ? View.VISIBLE : View.GONE);
        ActivityHelper.refreshViews(this, findViewById(android.R.id.content));
    }

    @Override
    public final void onResume() {
        super.onResume();
        ActivityHelper.resumeActivity(this);
        // Calling run directly shows the current state at once instead of after the first 500 ms.
        // It also restarts the loop that onPause stopped.
        run();
    }

    @Override
    public final void onPause() {
        // Without this, the posted runnable would keep reposting itself while the screen is
        // paused.
        handler.removeCallbacks(this);
        super.onPause();
    }

    /**
     * Shows the task's current progress, twice a second, until it ends.
     */
    @Override
    public final void run() {
        ProgressInfo info = lib3c_progress_service.getTask(taskId);
        // The service's list drops a task when the task ends, so a missing entry means the task
        // has finished or the id is unknown.
        if (info == null) {
            finish();
            return;
        }
        message.setText(info.message);
        message2.setText(info.message2);
        progressBar.setProgress(info.progress);
        // The repost happens only while the task exists, so the loop ends on its own together with
        // finish().
        handler.postDelayed(this, 500);
    }

    @Override
    public final void onClick(View v) {
        ProgressInfo info = lib3c_progress_service.getTask(taskId);
        // The task may end between polls. In that case there is nothing to cancel and the screen
        // just closes.
        if (info != null) {
            info.task.cancel(true);
        }
        finish();
    }
}
