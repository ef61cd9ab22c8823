package app.support;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

/**
 * Stand-in for the kotlinx.coroutines concurrent linked list node (ConcurrentLinkedListNode):
 * next is a node, null for the tail, or AppState.CLOSED.
 */
public class ListNode {
    public volatile Object _next;
    public volatile ListNode prev;
    public static final AtomicReferenceFieldUpdater<ListNode, Object> nextUpdater =
            AtomicReferenceFieldUpdater.newUpdater(ListNode.class, Object.class, "_next");

    public ListNode(ListNode prev) {
        this.prev = prev;
    }
}
