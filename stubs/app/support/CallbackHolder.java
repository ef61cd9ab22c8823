// Stand-in for a Play Core listener holder: the callback (a PendingCallback, or null) and the
// lock it is fired under.
package app.support;

public class CallbackHolder {
    public final Object lock = new Object();
    public Object callback;
}
