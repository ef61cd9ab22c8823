/*
 * Base of the background jobs. Each instance queues itself on the shared executor from its
 * constructor, through a post to the handler, so the subclass must be fully built when the
 * constructor returns.
 */
package app.support;

/**
 * Background job that queues itself when constructed: the constructor hands it to the main looper,
 * which passes it on to the executor once the subclass constructor has set its fields. run() then
 * executes on a worker thread at the given Java thread priority (1 low to 10 high).
 */
public abstract class BaseTask implements Runnable {
    /**
     * Shared by every task: at most four run at once, the rest wait in order.
     */
    public static final BackgroundExecutor executor = new BackgroundExecutor(4);

    public final int priority;
    public Object value;

    public BaseTask() {
        // Thread.NORM_PRIORITY is 5; no value is attached.
        this(Thread.NORM_PRIORITY, null);
    }

    public BaseTask(int priority, Object value) {
        this.priority = priority;
        this.value = value;
        HueTask.getHandler().post(new Runnable() {
            @Override
            public void run() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The pool thread keeps this priority after run returns, until another
                        // BaseTask sets its own.
                        Thread.currentThread().setPriority(BaseTask.this.priority);
                        BaseTask.this.run();
                    }
                });
            }
        });
    }

    @Override
    public abstract void run();
}
