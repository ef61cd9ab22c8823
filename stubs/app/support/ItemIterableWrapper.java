// Stand-in for kotlin's constrained-once sequence: the wrapped sequence may be iterated one time
// only.
package app.support;

import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

public final class ItemIterableWrapper implements ItemIterable {
    private final AtomicReference<ItemIterable> sequence;

    public ItemIterableWrapper(ItemIterable sequence) {
        this.sequence = new AtomicReference<>(sequence);
    }

    @Override
    public Iterator iterator() {
        ItemIterable items = sequence.getAndSet(null);
        if (items == null) {
            throw new IllegalStateException("This sequence can be consumed only once.");
        }
        return items.iterator();
    }
}
