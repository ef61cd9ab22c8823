/*
 * An Interpolator keyed by a name: getInterpolation passes the stored name and the input value to
 * Transition.d and returns its result. Both target callbacks only dereference the target, so a
 * null target throws NullPointerException.
 */
package app.support;

import androidx.constraintlayout.core.state.Interpolator;
import androidx.constraintlayout.core.state.Transition;

public final class TransitionInterpolator implements Interpolator, TargetCallback, TargetTextCallback {

    public final String name;

    public TransitionInterpolator(final String name) {

        super();
        this.name = name;
    }

    @Override
    public void onTarget(final CallbackTarget target) {
        target.getClass();
    }

    @Override
    public void onTargetText(final CallbackTarget target, final String text) {
        target.getClass();
    }

    @Override
    public float getInterpolation(final float value) {
        return Transition.d(name, value);
    }
}
