// Stand-in for a constraintlayout state callback taking its target (a kotlin Function1).
package app.support;

public interface TargetCallback {
    void onTarget(CallbackTarget target);
}
