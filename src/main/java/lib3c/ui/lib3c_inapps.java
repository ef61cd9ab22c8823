/*
 * Holds the product IDs for this app's in-app purchases: removing ads, advanced theming and
 * multiple watches. getAllIDs returns all three, and the getters for those features return the
 * matching ID. Every other feature getter returns null, including getProID, which
 * lib3c_activity_inapps checks when choosing between the purchase dialog and a direct purchase.
 */
package lib3c.ui;

import app.support.InAppProducts;

public class lib3c_inapps implements InAppProducts {

    static private final String IA_REMOVE_ADS = "remove_ads_id";
    static private final String IA_ADV_THEMING = "advanced_theming";
    static private final String IA_MULTI_WATCH = "multi_watch";

    /**
     * A new array is built on each call, so a caller that changes it does not affect later calls.
     */
    public String[] getAllIDs() {
        return new String[]{IA_REMOVE_ADS, IA_ADV_THEMING, IA_MULTI_WATCH};
    }

    // in-app products
    public String getAdsRemovalID() {
        return IA_REMOVE_ADS;
    }

    public String getTrim() {
        return null;
    }

    public String getSortApps() {
        return null;
    }

    public String getAppsInstall() {
        return null;
    }

    public String getCleanSystem() {
        return null;
    }

    public String getBoost() {
        return null;
    }

    /**
     * This is always true, so the subscription methods below apply.
     */
    public boolean isSubscribeModel() {
        return true;
    }

    /**
     * These are three fixed values, and subscriptionContentExtra adds none.
     */
    public int[] subscriptionContent() {
        return new int[] {
                0,
                1,
                11
        };
    }

    public int[] subscriptionContentExtra() {
        return new int[0];
    }

    public String getMultiApps() {
        return null;
    }

    public String getMultiProfiles() {
        return null;
    }

    public String getMultiLimits() {
        return null;
    }

    public String getMultiOverlays() {
        return null;
    }

    public String getMultiBackups() {
        return null;
    }

    public String getMultiSchedules() {
        return null;
    }

    public String getMultiSDLinksID() {
        return null;
    }

    public String getMultiNotifs() {
        return null;
    }

    public String getMultiBatteries() {
        return null;
    }

    public String getSecondaryBackupID() {
        return null;
    }

    public String getWidgetsID() {
        return null;
    }

    public String getChargerConfig() {
        return null;
    }

    public String getRateID() {
        return null;
    }

    public String getPercentMV() {
        return null;
    }

    public String getFullRecordingID() {
        return null;
    }

    public String getAutoMarkers() {
        return null;
    }

    public String getAutoKillID() {
        return null;
    }

    public String getBuildPresetsID() {
        return null;
    }

    /**
     * Advanced theming and multiple watches are the only features besides ad removal that return
     * an ID.
     */
    public String getAdvancedThemeID() {
        return IA_ADV_THEMING;
    }

    public String getFileMultiSelectID() {
        return null;
    }

    public String getMultiWatches() {
        return IA_MULTI_WATCH;
    }

    /**
     * A null pro ID makes lib3c_activity_inapps skip its dialog and call startPurchase directly
     * when these products are in use.
     */
    public String getProID() {
        return null;
    }

    public String getManageTabsID() {
        return null;
    }

}
