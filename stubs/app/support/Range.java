// Stand-in for kotlin's IntRange: the integers from first to last, both included.
package app.support;

public final class Range extends Progression {
    public Range(int first, int last) {
        super(first, last);
    }

    @Override
    public String toString() {
        return first + ".." + last;
    }
}
