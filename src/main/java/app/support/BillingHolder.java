/*
 * Keeps one process-wide billing connection, built on first use from the application context, and
 * routes ownership checks, purchases and product queries through it. client is created under lock
 * and every query on it runs under lock, so store calls never overlap.
 */
package app.support;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.List;

/**
 * The app's single billing connection: ownership checks, purchase flows and product queries of
 * the products of AppKeyState.getInstance().
 */
public final class BillingHolder {
    /**
     * Guards client: a query is built and sent under it.
     */
    public static final Object lock = new Object();
    public static BillingConnection client = null;

    public static InAppProducts getProductManager() {
        return AppKeyState.getInstance();
    }

    /**
     * Creates the connection once and tells the handler whether it is ready.
     */
    public static void connect(Context context, ActionHandler handler) {
        BillingConnection connection;
        synchronized (lock) {
            if (client == null) {
                // The application context keeps the long-lived connection from holding an
                // activity.
                client = new BillingConnection(context.getApplicationContext());
            }
            connection = client;
        }
        // Checked outside the lock; a connection that is not ready is started, and the handler
        // hears the result from it.
        if (connection.isReady()) {
            if (handler != null)
                handler.onResult(true);
        } else {
            connection.startConnection(handler);
        }
    }

    public static boolean isPro(Context context) {
        String pro = getProductManager().getProID();
        // No pro product id means not pro, and no connection is started.
        return pro != null && getProductID(context, pro, false);
    }

    /**
     * @param connect whether to connect to the store first when not connected yet
     * @return true when the product is owned
     */
    public static boolean getProductID(Context context, String productId, boolean connect) {
        if (productId == null)
            return false;
        if (connect) {
            // connect only starts connecting, so the check below can still find the client not
            // ready and return false.
            connect(context, null);
        }
        synchronized (lock) {
            if (client == null || !client.isReady())
                return false;
            List<String> owned = client.queryPurchases();
            // Ownership is a plain id match against the list of owned purchases.
            return owned.contains(productId);
        }
    }

    /**
     * Starts the purchase flow of a product; an activity implementing Callback is told when the
     * flow ends.
     */
    public static void purchase(Activity activity, String productId) {
        connect(activity, null);
        PurchaseParams params = new PurchaseParams();
        // The store product types: subs for subscriptions, inapp for one-time products.
        params.productType = getProductManager().isSubscribeModel() ? "subs" : "inapp";
        params.productId = productId;
        Log.i("3c.billing", "Starting purchase of " + productId);
        synchronized (lock) {
            // client is never null here, since the connect call above always creates it.
            client.launchBillingFlow(activity, params.build(), activity instanceof Callback ? (Callback) activity : null);
        }
    }

    /**
     * Asks the store for the products' details; the callback is told when they are known.
     */
    public static void queryProducts(Activity activity, String[] ids, InAppCallback callback) {
        // The query object is the connect handler, so it runs once the connection answers; 1 asks
        // for subscriptions, 0 for in-app products.
        connect(activity, new PurchaseQuery(ids, callback, getProductManager().isSubscribeModel() ? 1 : 0));
    }
}
