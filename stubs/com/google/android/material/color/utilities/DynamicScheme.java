// Stand-in for Material's DynamicScheme: the colour scheme made from one source colour, light or
// dark.
package com.google.android.material.color.utilities;

public class DynamicScheme {
    public final int sourceColorArgb;
    public final boolean isDark;

    /**
     * Takes only an ARGB source colour and a dark flag, where Material's DynamicScheme constructor
     * also takes a variant, a contrast level and tonal palettes.
     */
    public DynamicScheme(int sourceColorArgb, boolean isDark) {
        this.sourceColorArgb = sourceColorArgb;
        this.isDark = isDark;
    }
}
