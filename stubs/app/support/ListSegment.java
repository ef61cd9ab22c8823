package app.support;

/**
 * Stand-in for the kotlinx.coroutines Segment: a list node with an id that can be removed.
 */
public class ListSegment extends ListNode {
    public final long id;
    public volatile boolean removed;

    public ListSegment(long id, ListSegment prev) {
        super(prev);
        this.id = id;
    }

    public boolean isRemoved() {
        return removed;
    }

    /**
     * Mark removed and unlink from the list; the tail stays linked until it gets a successor.
     */
    public void remove() {
        removed = true;
        Object next = nextUpdater.get(this);
        if (!(next instanceof ListNode)) {
            return;
        }
        ListNode prev = this.prev;
        ((ListNode) next).prev = prev;
        if (prev != null) {
            nextUpdater.compareAndSet(prev, this, next);
        }
    }
}
