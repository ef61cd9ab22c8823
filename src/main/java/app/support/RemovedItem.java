/*
 * Immutable wrapper that marks a ListNode as removed and prints as Removed[item].
 */
package app.support;

public final class RemovedItem {
    public final ListNode item;

    public RemovedItem(ListNode item) {
        this.item = item;
    }

    @Override
    public final String toString() {
        return "Removed[" + this.item + ']';
    }
}
