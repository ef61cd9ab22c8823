// Stand-in for a constraintlayout state callback taking its target and a text (a kotlin
// Function2).
package app.support;

public interface TargetTextCallback {
    void onTargetText(CallbackTarget target, String text);
}
