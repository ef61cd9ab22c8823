// Stand-in for androidx.lifecycle's DispatchQueue (lifecycle 2.4, absent from 2.3.1): runnables
// run in the order they were queued. a is the posted step that queues one on the main thread.
package androidx.lifecycle;

import java.util.ArrayDeque;

public final class DispatchQueue {
    private final ArrayDeque<Runnable> queue = new ArrayDeque<>();
    private boolean draining;

    public static void a(DispatchQueue dispatchQueue, Runnable runnable) {
        // Lifecycle's DispatchQueue holds runnables while it is paused, whereas this stub never
        // pauses, so each one runs at once.
        dispatchQueue.queue.add(runnable);
        // a runnable queued by a running one waits for its turn
        if (dispatchQueue.draining) {
            return;
        }
        dispatchQueue.draining = true;
        try {
            Runnable next;
            while ((next = dispatchQueue.queue.poll()) != null) {
                next.run();
            }
        } finally {
            dispatchQueue.draining = false;
        }
    }
}
