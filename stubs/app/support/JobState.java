package app.support;

import java.util.ArrayList;

/**
 * Stand-in for the kotlinx.coroutines job support state (completion handlers), also the
 * event-transport job holder (backend, repository).
 */
public class JobState implements JobHandle {
    public Object backend;
    public Object repository;
    public final ArrayList<CompletionCallback> handlers = new ArrayList<>();
    public boolean completed;
    public Throwable cause;

    /**
     * Register a handler run on completion; run at once (when immediate) if already complete.
     */
    public Registration registerCompletion(boolean onCancelling, boolean immediate, final CompletionCallback handler) {
        // onCancelling is ignored here; kotlinx calls such a handler as soon as the job starts
        // cancelling.
        synchronized (handlers) {
            if (!completed) {
                handlers.add(handler);
                return new Registration() {
                    @Override
                    public void dispose() {
                        synchronized (handlers) {
                            handlers.remove(handler);
                        }
                    }
                };
            }
        }
        if (immediate) {
            handler.invoke(cause);
        }
        return new Registration() {
            @Override
            public void dispose() {
            }
        };
    }
}
