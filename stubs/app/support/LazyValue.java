// Stand-in for a dependency-injection value taken once (ScopedProvider).
package app.support;

public interface LazyValue {
    Object get();
}
