// Stand-in for the kotlinx.coroutines semaphore settings: the number of waiter slots in a segment
// (system property kotlinx.coroutines.semaphore.segmentSize, 16 by default).
package app.support;

public final class Semaphores {
    public static final int segmentSize = Integer.getInteger("kotlinx.coroutines.semaphore.segmentSize", 16);
}
