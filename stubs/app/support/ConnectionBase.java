// Stand-in for the base of AbstractConnection (origin unknown): its owner and mode.
package app.support;

public abstract class ConnectionBase {
    public final Object owner;
    public final int mode;

    protected ConnectionBase(Object owner, int mode) {
        this.owner = owner;
        this.mode = mode;
    }
}
