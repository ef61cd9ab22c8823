package app.support;

/**
 * Stand-in for kotlinx.coroutines BufferedChannel: a channel of the given capacity
 * (0 rendezvous, Integer.MAX_VALUE unlimited) with an optional undelivered element handler.
 */
public class QueueChannel {
    public final int capacity;
    public final Object onUndeliveredElement;

    public QueueChannel(int capacity, Object onUndeliveredElement) {
        if (capacity < 0) {
            throw new IllegalArgumentException("Negative channel capacity " + capacity);
        }
        this.capacity = capacity;
        this.onUndeliveredElement = onUndeliveredElement;
    }
}
