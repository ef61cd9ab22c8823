// Stand-in for a kotlinx.coroutines semaphore segment: a list segment of Semaphores.segmentSize
// waiter slots, with the count of pointers that reference it.
package app.support;

import java.util.concurrent.atomic.AtomicReferenceArray;

public final class SemaphoreSegment extends ListSegment {
    public final AtomicReferenceArray acquirers = new AtomicReferenceArray(Semaphores.segmentSize);
    public volatile int pointers;

    public SemaphoreSegment(long id, SemaphoreSegment prev, int pointers) {
        super(id, prev);
        this.pointers = pointers;
    }
}
