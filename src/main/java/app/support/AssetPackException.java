/*
 * An ApiException for asset pack download failures whose Status carries the error code and a
 * formatted message; a code of zero is rejected.
 */
package app.support;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

import java.util.Locale;

public final class AssetPackException extends ApiException {

    public AssetPackException(int errorCode) {
        // The message is "Asset Pack Download Error(code): " followed by the code's description
        // and a reference link ending in the code's anchor when descriptions has the code, or by
        // nothing otherwise; both parts use the default locale.
        super(
                new Status(
                        errorCode,
                        String.format(
                                Locale.getDefault(),
                                "Asset Pack Download Error(%d): %s",
                                errorCode,
                                !AssetPackErrorCodes.descriptions.containsKey(errorCode)
                                        ? ""
                                        : String.format(
                                                Locale.getDefault(),
                                                "%s (%s#%s)",
                                                AssetPackErrorCodes.descriptions.get(errorCode),
                                                "https://developer.android.com/reference/com/google/android/play/core/assetpacks/model/AssetPackErrorCode.html",
                                                AssetPackErrorCodes.anchors.get(errorCode)))));

        // The check can only run after super has built the Status, since Java requires the super
        // call first, so a zero code still formats a message before the throw.
        if (errorCode == 0) {
            throw new IllegalArgumentException("errorCode should not be 0.");
        }
    }
}
