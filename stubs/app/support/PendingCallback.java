// Stand-in for the Play Core completion callback a CallbackHolder fires.
package app.support;

public interface PendingCallback {
    void fire();
}
