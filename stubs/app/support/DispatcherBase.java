// Stand-in for kotlinx's CoroutineDispatcher: the thread or threads a coroutine runs on, named
// for diagnostics.
package app.support;

public abstract class DispatcherBase {
    public final String name;

    protected DispatcherBase(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
