// Stand-in for kotlinx's main dispatcher on a Handler (HandlerContext): dispatcher is its
// immediate form, which runs at once when already on the main thread.
package app.support;

public abstract class MainDispatcherDelegate extends MainDispatcher {
    public MainDispatcherDelegate dispatcher;

    protected MainDispatcherDelegate(String name) {
        super(name);
    }
}
