/*
 * Static checks of the platform level and the ads state. isNonPersonalized reads the consent
 * values that a consent form leaves in the default preferences file, indexing purposes from
 * position 0.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

/**
 * Platform level and ads state checks, and the UNDECIDED marker of a Consensus.
 */
public final class AndroidVersion {
    /**
     * A single shared instance.
     */
    public static final BatteryDbHelper UNDECIDED = new BatteryDbHelper("UNDECIDED", 12, 0);

    /** Set to force the legacy mode whatever the platform level */
    public static boolean forced = false;

    /**
     * @return true from Android 8 (API 26) on
     */
    public static boolean isModern() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public static boolean isForced() {
        return forced;
    }

    /**
     * @return true when ads are shown: the ad removal is not owned
     */
    public static boolean isEnabled(Context context) {
        // connect is true, so the ownership check may connect to billing.
        return !BillingHolder.getProductID(context, AppKeyState.getInstance().getAdsRemovalID(), true);
    }

    /**
     * Read the consent stored by the consent form (IAB TCF keys of the default preferences):
     * where GDPR applies, personalized ads need purposes 1, 3 and 4.
     *
     * @return true when only non-personalized ads may be shown
     */
    public static boolean isNonPersonalized(Context context) {
        // "<package>_preferences" is the file name Android uses for the default shared
        // preferences.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        // A missing key reads as 0, so without a stored GDPR flag personalized ads are allowed.
        if (prefs.getInt("IABTCF_gdprApplies", 0) != 1) {
            return false;
        }
        String consents = prefs.getString("IABTCF_PurposeConsents", "");
        // Character i is purpose i+1, and purpose 2 is not checked. "1011" allows personalized
        // ads; "1101" fails purpose 3; a string shorter than 4 counts as no consent.
        return consents.length() < 4 || consents.charAt(0) != '1' || consents.charAt(2) != '1' || consents.charAt(3) != '1';
    }
}
