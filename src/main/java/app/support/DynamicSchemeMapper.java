/*
 * Maps a DynamicScheme to a value read from a MaterialDynamicColors instance, and the mode fixed
 * at construction picks the accessor. One Function class can serve as many different color
 * lookups, each instance tied to a single mode.
 */
package app.support;

import com.google.android.material.color.utilities.DynamicScheme;
import com.google.android.material.color.utilities.MaterialDynamicColors;

import java.util.function.Function;

public final class DynamicSchemeMapper implements Function {
    public final MaterialDynamicColors object;
    public final int mode;

    public DynamicSchemeMapper(MaterialDynamicColors object, int mode) {
        this.mode = mode;
        this.object = object;
    }

    @Override
    public final Object apply(Object value) {
        // Anything other than a DynamicScheme throws ClassCastException here, while null passes
        // the cast and is handed on to the accessor.
        DynamicScheme dynamicScheme = (DynamicScheme) value;
        // Modes 2, 4, 14, 16, 18, 20, 22 and 26 all return highestSurface. Each of the other
        // listed modes calls its own static helper.
        switch (mode) {
            case 0:
                return MaterialDynamicColors.y0(object, dynamicScheme);
            case 1:
                return MaterialDynamicColors.Z1(object, dynamicScheme);
            case 2:
                // Identical to several later cases, so renumbering one of them leaves the others
                // unchanged.
                return object.highestSurface(dynamicScheme);
            case 3:
                return MaterialDynamicColors.C(object, dynamicScheme);
            case 4:
                return object.highestSurface(dynamicScheme);
            case 5:
                return MaterialDynamicColors.A1(object, dynamicScheme);
            case 6:
                return MaterialDynamicColors.Q1(object, dynamicScheme);
            case 7:
                return MaterialDynamicColors.L1(object, dynamicScheme);
            case 8:
                return MaterialDynamicColors.g1(object, dynamicScheme);
            case 9:
                return MaterialDynamicColors.i0(object, dynamicScheme);
            case 10:
                return MaterialDynamicColors.m(object, dynamicScheme);
            case 11:
                return MaterialDynamicColors.K1(object, dynamicScheme);
            case 12:
                return MaterialDynamicColors.B0(object, dynamicScheme);
            case 13:
                return MaterialDynamicColors.V0(object, dynamicScheme);
            case 14:
                return object.highestSurface(dynamicScheme);
            case 15:
                return MaterialDynamicColors.D(object, dynamicScheme);
            case 16:
                return object.highestSurface(dynamicScheme);
            case 17:
                return MaterialDynamicColors.B(object, dynamicScheme);
            case 18:
                return object.highestSurface(dynamicScheme);
            case 19:
                return MaterialDynamicColors.o0(object, dynamicScheme);
            case 20:
                return object.highestSurface(dynamicScheme);
            case 21:
                return MaterialDynamicColors.X1(object, dynamicScheme);
            case 22:
                return object.highestSurface(dynamicScheme);
            case 23:
                return MaterialDynamicColors.m1(object, dynamicScheme);
            case 24:
                return MaterialDynamicColors.H0(object, dynamicScheme);
            case 25:
                return MaterialDynamicColors.y(object, dynamicScheme);
            case 26:
                return object.highestSurface(dynamicScheme);
            // Every mode outside 0 to 26, including negatives, lands here and returns z1's result
            // instead of failing.
            default:
                return MaterialDynamicColors.z1(object, dynamicScheme);
        }
    }
}
