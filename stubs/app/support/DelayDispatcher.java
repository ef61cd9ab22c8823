// Stand-in for kotlinx's DefaultExecutor: the dispatcher that runs delays when the main
// dispatcher does not.
package app.support;

public final class DelayDispatcher extends DispatcherBase {
    public static final DelayDispatcher INSTANCE = new DelayDispatcher();

    private DelayDispatcher() {
        super("DefaultExecutor");
    }
}
