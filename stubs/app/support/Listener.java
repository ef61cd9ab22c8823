// Stand-in for a listener passed by name: the event transport's critical section guard, and the
// two entries of ListenerTable (DefaultListeners).
package app.support;

public class Listener {
    public final String name;

    public Listener(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
