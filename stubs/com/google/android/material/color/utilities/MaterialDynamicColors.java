// Stand-in for Material's MaterialDynamicColors: the colour roles of a DynamicScheme. Each
// shrunk member is one role; it resolves to the scheme's source colour (its hue and saturation)
// at a lightness tone, one for light schemes and one for dark; the tones are this stand-in's own.
package com.google.android.material.color.utilities;

import androidx.core.graphics.ColorUtils;

public class MaterialDynamicColors {
    /**
     * @return the source colour of the scheme at the tone (0 black to 100 white) of its brightness
     */
    static Integer role(DynamicScheme s, int lightTone, int darkTone) {
        // The tone here is HSL lightness on the source colour itself, where Material resolves each
        // role to an HCT tone of a tonal palette adjusted by contrast level. For example, a dark
        // scheme asking for tone 80 keeps the source's HSL hue and saturation and sets its
        // lightness to 0.8.
        float[] hsl = new float[3];
        ColorUtils.colorToHSL(s.sourceColorArgb, hsl);
        hsl[2] = (s.isDark ? darkTone : lightTone) / 100f;
        return ColorUtils.HSLToColor(hsl);
    }

    /**
     * @return the surface drawn over all others
     */
    public Integer highestSurface(DynamicScheme s) {
        // Returns an ARGB Integer straight away, where Material's colour roles return DynamicColor
        // objects that are resolved against a scheme later.
        return role(s, 98, 24);
    }

    public static Integer T0(DynamicScheme s) {
        return role(s, 40, 80);
    }

    public static Integer w1(DynamicScheme s) {
        return role(s, 100, 20);
    }

    public static Integer X(DynamicScheme s) {
        return role(s, 90, 30);
    }

    public static Integer C1(DynamicScheme s) {
        return role(s, 10, 90);
    }

    public static Integer R(DynamicScheme s) {
        return role(s, 98, 6);
    }

    public static Integer t0(DynamicScheme s) {
        return role(s, 87, 6);
    }

    public static Integer v0(DynamicScheme s) {
        return role(s, 94, 12);
    }

    public static Integer L(DynamicScheme s) {
        return role(s, 92, 17);
    }

    public static Integer Y1(DynamicScheme s) {
        return role(s, 96, 4);
    }

    public static Integer P(DynamicScheme s) {
        return role(s, 30, 90);
    }

    public static Integer d(DynamicScheme s) {
        return role(s, 50, 60);
    }

    public static Integer S0(DynamicScheme s) {
        return role(s, 80, 30);
    }

    public static Integer X0(DynamicScheme s) {
        return role(s, 60, 50);
    }

    public static Integer p0(DynamicScheme s) {
        return role(s, 20, 100);
    }

    public static Integer h0(DynamicScheme s) {
        return role(s, 35, 70);
    }

    public static Integer W1(DynamicScheme s) {
        return role(s, 40, 80);
    }

    public static Integer P1(DynamicScheme s) {
        return role(s, 100, 20);
    }

    public static Integer h1(DynamicScheme s) {
        return role(s, 90, 30);
    }

    public static Integer b2(DynamicScheme s) {
        return role(s, 10, 90);
    }

    public static Integer N(DynamicScheme s) {
        return role(s, 98, 6);
    }

    public static Integer l(DynamicScheme s) {
        return role(s, 87, 6);
    }

    public static Integer n(DynamicScheme s) {
        return role(s, 94, 12);
    }

    public static Integer n0(DynamicScheme s) {
        return role(s, 92, 17);
    }

    public static Integer s(DynamicScheme s) {
        return role(s, 96, 4);
    }

    public static Integer e(DynamicScheme s) {
        return role(s, 30, 90);
    }

    public static Integer G(DynamicScheme s) {
        return role(s, 50, 60);
    }

    public static Integer e0(DynamicScheme s) {
        return role(s, 80, 30);
    }

    public static Integer F0(DynamicScheme s) {
        return role(s, 60, 50);
    }

    public static Integer i(DynamicScheme s) {
        return role(s, 20, 100);
    }

    public static Integer E0(DynamicScheme s) {
        return role(s, 35, 70);
    }

    public static Integer y0(MaterialDynamicColors colors, DynamicScheme s) {
        return role(s, 92, 17);
    }

    public static Integer Z1(MaterialDynamicColors colors, DynamicScheme s) {
        return role(s, 96, 4);
    }

    public static Integer C(MaterialDynamicColors colors, DynamicScheme s) {
        return role(s, 30, 90);
    }

    public static Integer A1(MaterialDynamicColors colors, DynamicScheme s) {
        return role(s, 50, 60);
    }

    public static Integer Q1(MaterialDynamicColors colors, DynamicScheme s) {
        return role(s, 80, 30);
    }

    public static Integer L1(MaterialDynamicColors colors, DynamicScheme s) {
        return role(s, 60, 50);
    }

    public static Integer g1(MaterialDynamicColors colors, DynamicScheme s) {
        return role(s, 20, 100);
    }

    public static Integer i0(MaterialDynamicColors colors, DynamicScheme s) {
        return role(s, 35, 70);
    }

    public static Integer m(MaterialDynamicColors colors, DynamicScheme s) {
        return role(s, 40, 80);
    }

    public static Integer K1(MaterialDynamicColors colors, DynamicScheme s) {
        return role(s, 100, 20);
    }

    public static Integer B0(MaterialDynamicColors colors, DynamicScheme s) {
        return role(s, 90, 30);
    }

    public static Integer V0(MaterialDynamicColors colors, DynamicScheme s) {
        return role(s, 10, 90);
    }

    public static Integer D(MaterialDynamicColors colors, DynamicScheme s) {
        return role(s, 98, 6);
    }

    public static Integer B(MaterialDynamicColors colors, DynamicScheme s) {
        return role(s, 87, 6);
    }

    public static Integer o0(MaterialDynamicColors colors, DynamicScheme s) {
        return role(s, 94, 12);
    }

    public static Integer X1(MaterialDynamicColors colors, DynamicScheme s) {
        return role(s, 92, 17);
    }

    public static Integer m1(MaterialDynamicColors colors, DynamicScheme s) {
        return role(s, 96, 4);
    }

    public static Integer H0(MaterialDynamicColors colors, DynamicScheme s) {
        return role(s, 30, 90);
    }

    public static Integer y(MaterialDynamicColors colors, DynamicScheme s) {
        return role(s, 50, 60);
    }

    public static Integer z1(MaterialDynamicColors colors, DynamicScheme s) {
        return role(s, 80, 30);
    }
}
