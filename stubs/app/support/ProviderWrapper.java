// Stand-in for the dependency-injection wrapper handed to a part instead of the value itself:
// the value is taken on get().
package app.support;

public final class ProviderWrapper {
    public final Factory factory;

    public ProviderWrapper(Factory factory) {
        this.factory = factory;
    }

    public Object get() {
        return factory.get();
    }
}
