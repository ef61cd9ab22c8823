// Stand-in for androidx.constraintlayout.core.state.Interpolator: an easing curve.
package androidx.constraintlayout.core.state;

public interface Interpolator {
    float getInterpolation(float v);
}
