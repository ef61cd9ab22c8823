/*
 * Static helpers that build Android ad-selection objects: a ReportImpressionRequest from an id and
 * a config, and an empty AdSelectionConfig builder. noop does nothing.
 */
package app.support;

import android.adservices.adselection.AdSelectionConfig;
import android.adservices.adselection.ReportImpressionRequest;

public abstract class AdSelectionUtils {

    public static void noop() {

    }

    public static ReportImpressionRequest newImpressionRequest(long adSelectionId, AdSelectionConfig r) {
        return new ReportImpressionRequest(adSelectionId, r);
    }

    public static AdSelectionConfig.Builder newConfigBuilder() {
        return new AdSelectionConfig.Builder();
    }
}
