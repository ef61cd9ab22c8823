// Stand-in for kotlinx's Dispatchers: the default dispatcher of coroutines with none in their
// context.
package app.support;

public final class DispatcherRegistry {
    public static final DispatcherBase defaultDispatcher = new DispatcherBase("Dispatchers.Default") {
    };
}
