/*
 * Offers the all-access subscriptions as a dialog. show() opens the dialog first, then connects to
 * the store with a PurchaseQuery for both subscription ids. When the store answers,
 * ConfirmCallback fills the list from the product manager's subscription content and the requested
 * product.
 */
package app.support;

import android.app.Activity;
import android.view.Window;

import ccc71.bw.R;

/**
 * Subscription offer for a missing product: asks the store for the all-access subscriptions and,
 * once it answered, lists them with the product itself (TaskDispatcher).
 */
public final class ListDialog extends BaseViewHolder {
    public static final String[] subscriptions = {"enable_all_weekly", "enable_all_monthly"};
    /**
     * The names are matched to the subscriptions by index: weekly first, then monthly.
     */
    public static final int[] subscriptionNames = {R.string.text_inapp_weekly, R.string.text_inapp_monthly};

    public final Activity context;
    public final String productId;

    public ListDialog(Activity activity, String productId) {
        super(activity);
        this.context = activity;
        this.productId = productId;
        // The window feature must be requested before setContentView, or the call fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lib3c_inapp);
    }

    @Override
    public void show() {
        // The dialog is shown before the query starts, so the store answer finds its views already
        // in place.
        super.show();
        InAppProducts products = BillingHolder.getProductManager();
        ConfirmCallback callback = new ConfirmCallback(this, products.subscriptionContent(), products.subscriptionContentExtra(), productId);
        BillingHolder.connect(context, new PurchaseQuery(subscriptions, callback, 1));
    }
}
