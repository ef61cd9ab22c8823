/*
 * Gives the store ids of the app's products, one per feature. Callers reach the catalogue through
 * BillingHolder.getProductManager(), as ListDialog does. The two subscription content arrays are
 * passed together to ConfirmCallback when the all-access subscriptions are offered.
 */
package app.support;

/**
 * The app's catalogue of in-app products: one getter per feature, null when the feature is not
 * sold separately. lib3c.ui.lib3c_inapps is the one implementation (AppKeyState.getInstance()).
 */
public interface InAppProducts {
    String[] getAllIDs();

    String getAdsRemovalID();

    String getTrim();

    String getSortApps();

    String getAppsInstall();

    String getCleanSystem();

    String getBoost();

    boolean isSubscribeModel();

    /**
     * ListDialog passes this array to ConfirmCallback, together with subscriptionContentExtra.
     */
    int[] subscriptionContent();

    int[] subscriptionContentExtra();

    String getMultiApps();

    String getMultiProfiles();

    String getMultiLimits();

    String getMultiOverlays();

    String getMultiBackups();

    String getMultiSchedules();

    String getMultiSDLinksID();

    String getMultiNotifs();

    String getMultiBatteries();

    String getSecondaryBackupID();

    String getWidgetsID();

    String getChargerConfig();

    String getRateID();

    String getPercentMV();

    String getFullRecordingID();

    String getAutoMarkers();

    String getAutoKillID();

    String getBuildPresetsID();

    String getAdvancedThemeID();

    String getFileMultiSelectID();

    String getMultiWatches();

    String getProID();

    String getManageTabsID();
}
