// Stand-in for Google Mobile Ads' AdSize (com.google.android.gms.ads): a banner size in dp, written
// from the callers. SMART_BANNER spans the screen width.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    public static final AdSize SMART_BANNER = new AdSize(FULL_WIDTH, AUTO_HEIGHT);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * An anchored banner as wide as asked (dp), 50 dp high, 90 dp from tablet widths on.
     */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        // Height from the width alone here; the SDK also weighs the device and orientation.
        return new AdSize(width, width >= 728 ? 90 : 50);
    }

    public int getWidth() {
        return width;
    }

    public int getWidthInPixels(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (width == FULL_WIDTH)
            return dm.widthPixels;
        return (int) (width * dm.density + 0.5f);
    }

    public int getHeightInPixels(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int dp = height;
        if (height == AUTO_HEIGHT)
            dp = dm.widthPixels / dm.density >= 728 ? 90 : 50;
        return (int) (dp * dm.density + 0.5f);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof AdSize))
            return false;
        AdSize other = (AdSize) o;
        return width == other.width && height == other.height;
    }

    @Override
    public int hashCode() {
        return width * 31 + height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
