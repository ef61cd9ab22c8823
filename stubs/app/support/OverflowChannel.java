package app.support;

/**
 * Stand-in for kotlinx.coroutines ConflatedBufferedChannel: a buffered channel that drops
 * elements on overflow (mode 2 drops the oldest, 3 the latest).
 */
public class OverflowChannel extends QueueChannel {
    public final int onBufferOverflow;

    public OverflowChannel(int capacity, int onBufferOverflow, Object onUndeliveredElement) {
        super(capacity, onUndeliveredElement);
        if (onBufferOverflow == 1) {
            throw new IllegalArgumentException("Overflow mode 1 suspends senders: use a QueueChannel");
        }
        if (capacity < 1) {
            throw new IllegalArgumentException("Capacity " + capacity + " below 1");
        }
        this.onBufferOverflow = onBufferOverflow;
    }
}
