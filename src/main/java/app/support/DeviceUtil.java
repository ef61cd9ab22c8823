/*
 * Screen size checks that read the size class from the current configuration.
 */
package app.support;

import android.content.Context;
import android.content.res.Configuration;

public final class DeviceUtil {
    /**
     * Extra large screens (10 inches and up).
     */
    public static boolean isTablet(Context context) {
        // Masking keeps only the size bits of screenLayout; the constants are ordered by size, so
        // >= means this size or bigger.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }

    /**
     * Large screens and bigger (7 inches and up).
     */
    public static boolean isLargeScreen(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
