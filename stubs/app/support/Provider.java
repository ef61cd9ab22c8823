// Stand-in for a Play Core dependency-injection factory: an implementation gives its value
// through either get() or create(), and the other one does the same.
package app.support;

public interface Provider extends Lazy {
    @Override
    default Object get() {
        return create();
    }

    @Override
    default Object create() {
        return get();
    }
}
