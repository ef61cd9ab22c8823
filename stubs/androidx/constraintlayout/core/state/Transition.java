// Stand-in for androidx.constraintlayout.core.state.Transition: only its easing curves. The
// one-letter members are the fixed curves (a standard, h accelerate, f decelerate, e linear,
// c anticipate, g overshoot, b bounce); d picks a curve by its MotionLayout name, with
// "cubic(x1,y1,x2,y2)" a cubic Bezier; an unknown name is linear.
package androidx.constraintlayout.core.state;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.PathInterpolator;

public class Transition {
    public static float a(float v) {
        return new PathInterpolator(0.4f, 0f, 0.2f, 1f).getInterpolation(v);
    }

    public static float b(float v) {
        return new BounceInterpolator().getInterpolation(v);
    }

    public static float c(float v) {
        return new AnticipateInterpolator().getInterpolation(v);
    }

    public static float e(float v) {
        return v;
    }

    public static float f(float v) {
        return new DecelerateInterpolator().getInterpolation(v);
    }

    public static float g(float v) {
        return new OvershootInterpolator().getInterpolation(v);
    }

    public static float h(float v) {
        return new AccelerateInterpolator().getInterpolation(v);
    }

    public static float d(String name, float v) {
        if (name == null) {
            return e(v);
        }
        if (name.startsWith("cubic(") && name.endsWith(")")) {
            String[] p = name.substring(6, name.length() - 1).split(",");
            return new PathInterpolator(Float.parseFloat(p[0].trim()), Float.parseFloat(p[1].trim()),
                    Float.parseFloat(p[2].trim()), Float.parseFloat(p[3].trim())).getInterpolation(v);
        }
        // In ConstraintLayout's Easing, the named curves other than bounce are fixed cubic
        // Béziers. This stub uses Android's framework interpolators instead, so the curves differ:
        // decelerate here gives 1-(1-v)², not a Bézier.
        switch (name) {
            case "standard":
                return a(v);
            case "accelerate":
                return h(v);
            case "decelerate":
                return f(v);
            case "anticipate":
                return c(v);
            case "overshoot":
                return g(v);
            case "bounce":
                return b(v);
            default:
                return e(v);
        }
    }
}
