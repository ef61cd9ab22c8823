/*
 * Result handler whose kind picks one of two behaviours. Kind 0 updates a file browser's current
 * path from an Intent result and reopens it on success. Any other kind either resets the ads host
 * when ads are enabled or steers the user toward the ads-removal purchase, depending on the
 * success flag.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import lib3c.ads.AdsEnabler;

public final class AdsRemovalCallback extends ResultHandler {
    public final int kind;
    public final Object target;

    public AdsRemovalCallback(Object ctx, int kind) {
        this.kind = kind;
        this.target = ctx;
    }

    @Override
    public final void handleResult(Object result, boolean success) {
        final int kind = this.kind;
        final Object target = this.target;
        switch (kind) {
            case 0: {
                if (result instanceof Intent) {
                    Uri uri = ((Intent) result).getData();
                    // Only an Intent whose data URI has a path replaces currentPath; otherwise the
                    // previous path stays and is the one reopened on success.
                    if (uri != null && uri.getPath() != null)
                        ((FileBrowserFragment) target).currentPath = FileFactory.get(uri.toString());
                }
                if (success) {
                    final FileBrowserFragment ctx = (FileBrowserFragment) target;
                    ctx.openPath(ctx.currentPath);
                }
                break;
            }
            // Any kind other than 0 expects an AdsContext target whose host is an AdsHost
            // activity.
            default: {
                AdsContext ctx = (AdsContext) target;
                boolean enabled = AndroidVersion.isEnabled(ctx.context);
                Context context = ctx.context;
                Object host = ctx.host;
                if (enabled) {
                    AdsEnabler.nonPersonalized = AndroidVersion.isNonPersonalized(context);
                    ((AdsHost) host).reset();
                } else if (success) {
                    // When ads are disabled and success is set, the purchase prompt appears unless
                    // the ads-removal purchase exists and the key is also verified.
                    if (!AppKeyState.hasPurchase((Activity) (AdsHost) host, AppKeyState.getInstance().getAdsRemovalID(), true) || !AppKeyState.isVerified((Context) (AdsHost) host)) {
                        ActivityHelper.promptPurchase((AdsHost) host, context, true);
                    }
                } else {
                    InAppPurchaseDialog.isFeatureUnlocked((Activity) (AdsHost) host, AppKeyState.getInstance().getAdsRemovalID());
                }
                break;
            }
        }
    }


}
