/*
 * Holds the app's product catalogue as a lazy singleton and caches whether any product is owned.
 * Purchases and single-product checks are handed to BillingHolder.
 */
package app.support;

import android.app.Activity;
import android.content.Context;

import lib3c.ui.lib3c_inapps;

/**
 * Purchase state of the app: the product catalogue singleton and the checks of what is owned.
 */
public final class AppKeyState {
    public static boolean debug = false;

    /**
     * Result of the last key check (a Boolean), null until checked. lib3c_ui_receiver clears it by
     * reflection to force a new check.
     */
    private static Object keyChecked = null;

    private static InAppProducts products = null;

    /**
     * synchronized so concurrent first calls still share one catalogue.
     */
    public static synchronized InAppProducts getInstance() {
        if (products == null) {
            products = new lib3c_inapps();
        }
        return products;
    }

    public static InAppProducts getInAppProducts() {
        return getInstance();
    }

    public static void startPurchase(Activity activity, String productId) {
        BillingHolder.purchase(activity, productId);
    }

    public static boolean hasPurchase(Activity activity, String productId, boolean connect) {
        return BillingHolder.getProductID(activity, productId, connect);
    }

    /**
     * @return true when one of the app's products is owned; checked once until keyChecked is
     * cleared
     */
    public static boolean isVerified(Context context) {
        // Read once into a local, so clearing keyChecked midway does not affect this call.
        Object checked = keyChecked;
        if (checked == null) {
            boolean owned = false;
            // Stops at the first owned id. When nothing is owned, false is cached and later calls
            // skip billing until keyChecked is cleared.
            for (String id : getInstance().getAllIDs()) {
                if (BillingHolder.getProductID(context, id, true)) {
                    owned = true;
                    break;
                }
            }
            checked = owned;
            keyChecked = checked;
        }
        return (Boolean) checked;
    }
}
