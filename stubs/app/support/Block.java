// Stand-in for the producer block of a kotlinx channel flow: a suspend lambda invoked with its
// receiver (where the values go) and its continuation.
package app.support;

public interface Block extends SuspendBlock {
}
