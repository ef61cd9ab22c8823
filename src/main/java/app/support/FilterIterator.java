/*
 * Wraps a source iterator and yields only the items the predicate accepts. hasNext() reads from
 * the source until it finds a match or runs out, then caches the outcome and the item. next()
 * returns the cached item and clears the cache, so the following hasNext() reads further.
 */
package app.support;

import java.util.Iterator;
import java.util.NoSuchElementException;

// Only yield the subset of elements matching our predicate.
public final class FilterIterator implements Iterator {
    public final Iterator source;
    public final StreamPredicate predicate;

    /**
     * True while a hasNext() result is cached, so repeated hasNext() calls without next() consume
     * no more source items.
     */
    public boolean hasPeeked;

    public boolean hasNextResult;

    public Object peekedItem;

    public FilterIterator(Iterator source, StreamPredicate predicate) {
        this.source = source;
        this.predicate = predicate;
    }

    @Override
    public final boolean hasNext() {
        if (!hasPeeked) {
            while (true) {
                if (!source.hasNext()) {
                    hasNextResult = false;
                    break;
                }
                peekedItem = source.next();
                if (predicate.test(peekedItem)) {
                    hasNextResult = true;
                    break;
                }
            }

            hasPeeked = true;
        }

        return hasNextResult;
    }

    @Override
    public final Object next() {
        if (!hasPeeked) {
            // Lets next() be called without a prior hasNext().
            hasNextResult = hasNext();
        }

        if (!hasNextResult) {
            throw new NoSuchElementException();
        }

        hasPeeked = false;
        return peekedItem;
    }

    @Override
    public final void remove() {
        throw new UnsupportedOperationException("remove not supported");
    }
}
