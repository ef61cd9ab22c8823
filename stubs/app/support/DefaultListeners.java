// Stand-in for the two default listeners ListenerTable lists, primary first.
package app.support;

public final class DefaultListeners {
    public static final Listener primary = new Listener("primary");
    public static final Listener secondary = new Listener("secondary");
}
