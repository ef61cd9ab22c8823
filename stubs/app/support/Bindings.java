// Stand-in for the dependency-injection helpers that turn a source into a Factory taking its
// value once, on first use.
package app.support;

public final class Bindings {
    public static Factory bind(final Lazy source) {
        return new Factory() {
            private boolean done;
            private Object value;

            @Override
            public synchronized Object get() {
                if (!done) {
                    value = source.get();
                    done = true;
                }
                return value;
            }
        };
    }

    /**
     * The same as bind().
     */
    public static Factory resolve(Lazy source) {
        return bind(source);
    }
}
