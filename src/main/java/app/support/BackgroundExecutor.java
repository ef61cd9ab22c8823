/*
 * Caps how many submitted tasks run at once on the shared thread pool. execute queues the wrapped
 * task and starts it at once if a slot is free; finish gives the slot back and starts the next
 * queued task. pending and active are only changed inside the two synchronized methods, because
 * startNext is only called from them, so the count and the queue stay consistent.
 */
package app.support;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Runs queued tasks on worker threads, at most maxActive at a time (1 runs them in order). Each
 * task is wrapped in a TaskRunnable of kind 10, which calls finish() when the task ends so the
 * next queued one starts.
 */
public final class BackgroundExecutor implements Executor {
    /** Worker threads shared by every executor, kept 30 s when idle */
    public static final ThreadPoolExecutor threads = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 30, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());

    /**
     * Slot count: 1 runs the tasks one after another in submission order, 4 lets up to four run
     * together.
     */
    public final int maxActive;
    public final ArrayDeque<Runnable> pending = new ArrayDeque<>();
    /**
     * Tasks handed to the pool and not yet finished; never above maxActive.
     */
    public int active = 0;

    public BackgroundExecutor(int maxActive) {
        this.maxActive = maxActive;
    }

    @Override
    public final synchronized void execute(Runnable task) {
        pending.offer(new TaskRunnable(10, this, task));
        // With maxActive 4 and active 4, the task just waits in pending until a finish call frees
        // a slot.
        if (active < maxActive) {
            startNext();
        }
    }

    /**
     * The running task ended: its slot goes to the next queued task.
     */
    public final synchronized void finish() {
        active--;
        startNext();
    }

    private void startNext() {
        Runnable next = pending.poll();
        if (next != null) {
            active++;
            // The pool has no queue and no thread cap, so the task always gets an idle thread or a
            // new one and is never rejected.
            threads.execute(next);
        }
    }
}
