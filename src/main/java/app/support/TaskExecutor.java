/*
 * Holds one process-wide int shared by all callers; it starts at 0.
 */
package app.support;

/**
 * Execution mode of the watch tasks, read when a sync completes.
 */
public final class TaskExecutor {
    public static int mode;
}
