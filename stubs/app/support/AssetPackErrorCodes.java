// Stand-in for the Play Core asset pack error code table: the text of each public error code
// (AssetPackErrorCode) and the anchor of its entry in the reference page.
package app.support;

import java.util.HashMap;

/**
 * A static block fills two maps keyed by error code: descriptions holds each code's text, anchors
 * its constant name; a code not listed gives null from either.
 */
public final class AssetPackErrorCodes {
    public static final int API_NOT_AVAILABLE = -5;

    public static final HashMap<Integer, String> descriptions = new HashMap<>();
    public static final HashMap<Integer, String> anchors = new HashMap<>();

    static {
        add(-1, "APP_UNAVAILABLE", "The requesting app is unavailable.");
        add(-2, "PACK_UNAVAILABLE", "The requested asset pack is not available.");
        add(-3, "INVALID_REQUEST", "The request is invalid.");
        add(-4, "DOWNLOAD_NOT_FOUND", "The requested download is not found.");
        add(API_NOT_AVAILABLE, "API_NOT_AVAILABLE", "The Asset Delivery API is not available.");
        add(-6, "NETWORK_ERROR", "Network error. Unable to obtain the asset pack details.");
        add(-7, "ACCESS_DENIED", "Download not permitted under the current device circumstances.");
        add(-10, "INSUFFICIENT_STORAGE", "Asset pack download failed due to insufficient storage.");
        add(-11, "PLAY_STORE_NOT_FOUND", "The Play Store app is either not installed or not the official version.");
        add(-13, "APP_NOT_OWNED", "The app is not owned by any user on this device.");
        add(-100, "INTERNAL_ERROR", "Unknown error downloading an asset pack.");
    }

    private static void add(int code, String name, String description) {
        descriptions.put(code, description);
        anchors.put(code, name);
    }
}
