/*
 * Runs one piece of work per instance. executeOn moves status from 1 to 2 and hands the FutureTask
 * to an executor; the worker sets the thread priority and calls doInBackground. When the future
 * completes, done() posts message 1 through the shared main-looper handler, while publishProgress
 * posts message 2 for as long as the task is not cancelled.
 */
package app.support;

import android.os.Looper;
import android.os.Process;
import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

/**
 * Background task with results and progress delivered on the main thread: doInBackground runs on
 * a worker thread, then onPostExecute (or onCancelled) and onProgressUpdate run on the main looper
 * through CallbackHandler. status is 1 pending, 2 running and 3 finished.
 */
public abstract class HueTask {
    /**
     * execute() queues on serialExecutor, one task at a time, while start() and startOnParallel()
     * run at once.
     */
    public static final BackgroundExecutor serialExecutor = new BackgroundExecutor(1);
    /**
     * Integer.MAX_VALUE is passed as the limit, so every start() runs at once without waiting for
     * other tasks.
     */
    public static final BackgroundExecutor parallelExecutor = new BackgroundExecutor(Integer.MAX_VALUE);
    public static CallbackHandler handler;

    public final int priority;
    public final FutureTask future;
    public volatile int status = 1;
    /**
     * params is set in executeOn before the future is queued, so doInBackground receives the
     * arguments of that call.
     */
    public Object[] params;

    public HueTask() {
        this(Process.THREAD_PRIORITY_BACKGROUND);
    }

    /**
     * @param priority the thread priority doInBackground runs at (android.os.Process levels)
     */
    public HueTask(int priority) {
        this.priority = priority;
        // The callable returns null, so the result that done() posts is always null; subclasses
        // keep their outcome in fields, as ItemMoveTask does with its counts.
        this.future = new FutureTask(new Callable() {
            @Override
            public Object call() {
                try {
                    Process.setThreadPriority(HueTask.this.priority);
                } catch (SecurityException e) {
                    // a higher priority than allowed, the worker's stays
                }
                doInBackground(params);
                return null;
            }
        }) {
            @Override
            protected void done() {
                // A cancelled or interrupted task still posts a result, with null; so does one
                // that threw, after its cause is logged and passed to AppState.logCrash.
                Object result = null;
                try {
                    result = get();
                } catch (CancellationException | InterruptedException ignored) {
                } catch (ExecutionException e) {
                    Log.e("3c.lib", "Failed to execute background task", e.getCause());
                    AppState.logCrash(true, e.getCause());
                }
                postResult(result);
            }
        };
    }

    public static synchronized CallbackHandler getHandler() {
        // The handler is created once, on first use, and the method is synchronized so that two
        // threads cannot each create one.
        if (handler == null) {
            handler = new CallbackHandler(Looper.getMainLooper());
        }
        return handler;
    }

    public abstract void doInBackground(Object[] params);

    public void onPostExecute(Object result) {
    }

    public void onProgressUpdate(Object[] values) {
    }

    public void onCancelled() {
    }

    /**
     * Queues the task behind the other tasks started with execute().
     */
    public final HueTask execute(Object... params) {
        return executeOn(serialExecutor, params);
    }

    /**
     * Runs the task at once on its own worker thread.
     */
    public final HueTask start(Object... params) {
        return executeOn(parallelExecutor, params);
    }

    public final HueTask startOnParallel(Object... params) {
        return executeOn(parallelExecutor, params);
    }

    public final HueTask executeOn(Executor executor, Object[] params) {
        // A task can run once: a second executeOn, start or execute call throws, whatever the
        // task's state.
        if (status != 1) {
            throw new IllegalStateException("Cannot execute task: the task is already " + (status == 2 ? "running" : "finished"));
        }
        status = 2;
        this.params = params;
        executor.execute(future);
        return this;
    }

    public final boolean cancel(boolean mayInterrupt) {
        return future.cancel(mayInterrupt);
    }

    /**
     * Called from doInBackground to have onProgressUpdate run on the main thread.
     */
    public final void publishProgress(Object... values) {
        // Progress is dropped after cancel(), so onProgressUpdate does not run for a cancelled
        // task.
        if (!future.isCancelled()) {
            getHandler().obtainMessage(2, new MessagePayload(this, values)).sendToTarget();
        }
    }

    public final void postResult(Object result) {
        getHandler().obtainMessage(1, new MessagePayload(this, result)).sendToTarget();
    }
}
