/*
 * Connection base whose only constructor passes a null first argument and mode 0 to
 * ConnectionBase.
 */
package app.support;

public abstract class AbstractConnection extends ConnectionBase implements ConnectionListener {

    protected AbstractConnection() {
        super(null, AbstractConnection.DEFAULT_MODE);
    }

    public static final int DEFAULT_MODE = 0;
}
