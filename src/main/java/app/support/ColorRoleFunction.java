/*
 * Adapts MaterialDynamicColors to java.util.function.Function: apply takes a DynamicScheme and
 * returns what the static method chosen by the index gives back for it. The index is fixed at
 * construction, so one instance always picks the same method.
 */
package app.support;

import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.MaterialDynamicColors;

import java.util.function.Function;

public final class ColorRoleFunction implements Function {
    /**
     * Values 0 to 28 choose a case below; any other value, including a negative one, falls through
     * to the default.
     */
    public final int index;

    public ColorRoleFunction(int index) {
        this.index = index;
    }

    @Override
    public final Object apply(Object obj) {
        // A non-null argument of another type fails this cast with a ClassCastException; the
        // result is returned as a plain Object.
        DynamicScheme it = (DynamicScheme) obj;
        // Each index maps to exactly one method, so renumbering a case changes the result for
        // every instance built with that index.
        switch (this.index) {
            case 0:
                return MaterialDynamicColors.T0(it);
            case 1:
                return MaterialDynamicColors.w1(it);
            case 2:
                return MaterialDynamicColors.X(it);
            case 3:
                return MaterialDynamicColors.C1(it);
            case 4:
                return MaterialDynamicColors.R(it);
            case 5:
                return MaterialDynamicColors.t0(it);
            case 6:
                return MaterialDynamicColors.v0(it);
            case 7:
                return MaterialDynamicColors.L(it);
            case 8:
                return MaterialDynamicColors.Y1(it);
            case 9:
                return MaterialDynamicColors.P(it);
            case 10:
                return MaterialDynamicColors.d(it);
            case 11:
                return MaterialDynamicColors.S0(it);
            case 12:
                return MaterialDynamicColors.X0(it);
            case 13:
                return MaterialDynamicColors.p0(it);
            case 14:
                return MaterialDynamicColors.h0(it);
            case 15:
                return MaterialDynamicColors.W1(it);
            case 16:
                return MaterialDynamicColors.P1(it);
            case 17:
                return MaterialDynamicColors.h1(it);
            case 18:
                return MaterialDynamicColors.b2(it);
            case 19:
                return MaterialDynamicColors.N(it);
            case 20:
                return MaterialDynamicColors.l(it);
            case 21:
                return MaterialDynamicColors.n(it);
            case 22:
                return MaterialDynamicColors.n0(it);
            case 23:
                return MaterialDynamicColors.s(it);
            case 24:
                return MaterialDynamicColors.e(it);
            case 25:
                return MaterialDynamicColors.G(it);
            case 26:
                return MaterialDynamicColors.e0(it);
            case 27:
                return MaterialDynamicColors.F0(it);
            case 28:
                return MaterialDynamicColors.i(it);
            // Reached for every index outside 0 to 28.
            default:
                return MaterialDynamicColors.E0(it);
        }
    }
}
