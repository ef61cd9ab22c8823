// Stand-in for a kotlinx main dispatcher that also schedules delays (a Delay).
package app.support;

public abstract class MainDispatcherImpl extends MainDispatcher {
    protected MainDispatcherImpl(String name) {
        super(name);
    }
}
