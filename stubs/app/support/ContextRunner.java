// Stand-in for the Play Core asset pack service client as ActionRunnable kind 5 calls it. No Play
// Store service is bound here, so each request fails with API_NOT_AVAILABLE.
package app.support;

import java.util.Map;

public class ContextRunner {
    /**
     * Sends the installed packs (name to version) to the service.
     */
    public Task run(Map<String, Long> installedPacks) {
        return Task.failed(new AssetPackException(AssetPackErrorCodes.API_NOT_AVAILABLE));
    }
}
