// Stand-in for the Play Core state update listener of a ReceiverRegistry.
package app.support;

public interface UpdateListener {
    void onUpdate(Object update);
}
