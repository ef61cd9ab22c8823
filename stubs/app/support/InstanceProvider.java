// Stand-in for a dependency-injection source as ScopedProvider and ServiceProvider use it: an
// implementation gives its value through either get() or provide(), and the other one does the
// same.
package app.support;

public interface InstanceProvider {
    default Object get() {
        return provide();
    }

    default Object provide() {
        return get();
    }
}
