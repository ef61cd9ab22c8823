// Stand-in for kotlinx's MainCoroutineDispatcher: a dispatcher to the main (UI) thread.
package app.support;

public abstract class MainDispatcher extends DispatcherBase {
    protected MainDispatcher(String name) {
        super(name);
    }
}
