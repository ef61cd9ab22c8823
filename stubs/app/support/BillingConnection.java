// Stand-in for the Play Billing client (BillingClient), reached here under its copied name. No
// store exists: the connection is ready at once, the store knows no product details, nothing is
// owned, and every purchase flow ends without a purchase. Only a test's own call to
// setPurchased() records a purchase.
package app.support;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class BillingConnection {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;

    /** Products owned on the stand-in store; empty unless a test sets one. */
    private static final ArrayList<String> purchases = new ArrayList<>();

    public final Context context;
    private boolean ready = false;

    public BillingConnection(Context context) {
        this.context = context;
    }

    /**
     * Test hook: records (or drops) the purchase of a product on the stand-in store.
     */
    public static void setPurchased(String productId, boolean owned) {
        synchronized (purchases) {
            purchases.remove(productId);
            if (owned)
                purchases.add(productId);
        }
    }

    public void startConnection(ActionHandler listener) {
        ready = true;
        if (listener != null)
            listener.onResult(true);
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * The store knows no product: the answer is OK with an empty list.
     */
    public void queryProductDetails(QueryRequest request, ResultListener listener) {
        Log.i("3c.billing", "No store: no details for " + request.products.size() + " products");
        // When not connected this answers USER_CANCELED (1), whereas Play Billing answers
        // SERVICE_DISCONNECTED (-1).
        listener.onProductDetailsResponse(ready ? OK : USER_CANCELED, new ArrayList());
    }

    /**
     * @return the ids of the products owned on the store
     */
    public List<String> queryPurchases() {
        // This answers even before startConnection, whereas Play Billing fails a purchase query
        // with SERVICE_DISCONNECTED then.
        synchronized (purchases) {
            return new ArrayList<>(purchases);
        }
    }

    /**
     * No purchase can be made: the flow ends on the main thread, telling the listener that
     * nothing was bought.
     */
    public void launchBillingFlow(Activity activity, PurchaseParams params, final Callback listener) {
        Log.i("3c.billing", "No store: purchase of " + params.productId + " (" + params.productType + ") not possible");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null)
                    listener.onResult(false);
            }
        });
    }
}
