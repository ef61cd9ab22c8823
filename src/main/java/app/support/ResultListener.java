/*
 * Logs how many product details came back and of which type, then tells the optional callback only
 * whether the response code equals BillingConnection.OK. The details list itself is not passed on.
 */
package app.support;

import android.util.Log;

import java.util.List;

/**
 * Answer of a product details query (mode 0 "inapp", 1 "subs"): the callback is told whether the
 * store answered.
 */
public final class ResultListener {
    public final String[] ids;
    public final ActionHandler callback;
    public final int mode;

    public ResultListener(String[] ids, ActionHandler callback, int mode) {
        this.ids = ids;
        this.callback = callback;
        this.mode = mode;
    }

    public final void onProductDetailsResponse(int responseCode, List details) {
        // A null details list is logged as 0, and any mode other than 0 is logged as subs.
        Log.i("3c.billing", "Got " + (details != null ? details.size() : 0) + " " + (mode == 0 ? "inapp" : "subs") + " details for " + ids.length + " products, response " + responseCode);
        if (callback != null) {
            callback.onResult(responseCode == BillingConnection.OK);
        }
    }
}
