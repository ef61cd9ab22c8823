// Stand-in for a kotlinx.coroutines lock or permit released when its holder is done (Mutex
// unlock, Semaphore release).
package app.support;

public interface Releasable {
    void release();
}
