// Stand-in for kotlin's sequence builders as the copied code calls them; kind 1 is the sequence
// over an iterator (Iterator.asSequence), which yields the iterator's items.
package app.support;

import java.util.Iterator;

public final class IteratorWrapper implements ItemIterable {
    public final Iterator source;
    public final int kind;

    public IteratorWrapper(Iterator source, int kind) {
        this.source = source;
        this.kind = kind;
    }

    @Override
    public Iterator iterator() {
        // A second call returns the same iterator; Kotlin's asSequence throws instead.
        return source;
    }
}
