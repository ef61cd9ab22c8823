/*
 * Gates paid features and shows a window that lists in-app products. isFeatureUnlocked reports
 * whether a feature may be used. When it may not, it starts a purchase prompt that fits the
 * caller's context: this dialog, a ListDialog, a direct purchase, or the lib3c_activity_inapps
 * screen. When shown, the dialog queries all product IDs and hands the result to InAppCallback. A
 * row click then opens a URL or buys a product, as read from the row's view tag.
 */
package app.support;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.service.quicksettings.TileService;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import ccc71.bw.R;

import lib3c.ui.activities.lib3c_activity_inapps;

public final class InAppPurchaseDialog extends BaseViewHolder implements AdapterView.OnItemClickListener {

    public final Activity activity;

    public final boolean dismissOnSelect;

    public final String productId;

    public final boolean showStore;

    /**
     * Short form, with the store link enabled and dismissOnSelect off.
     */
    public InAppPurchaseDialog(final Activity activity, final String productId) {
        this(activity, productId, true, false);
    }

    public InAppPurchaseDialog(final Activity activity, final String ownItem, final boolean showStore, final boolean dismissOnSelect) {

        super(activity);
        this.activity = activity;
        productId = ownItem;
        this.showStore = showStore;
        this.dismissOnSelect = dismissOnSelect;
        requestWindowFeature(1);
        setContentView(R.layout.lib3c_inapp);
    }

    /**
     * Returns true only when the context passes ContextChecks.isBinary and the user is pro or owns
     * the needed product. Every false result after the first check has already started a prompt,
     * so calling this again while that prompt is open starts another one.
     */
    public static boolean isFeatureUnlocked(final Context missingItem, final String ownItem) {

        if (!ContextChecks.isBinary(missingItem)) {
            return false;
        }
        if (BillingHolder.isPro(missingItem)) {
            return true;
        }
        // In the subscription model, either the weekly or the monthly all-access product unlocks
        // every feature before the single item is checked.
        if (BillingHolder.getProductManager().isSubscribeModel()) {
            if (BillingHolder.getProductID(missingItem, "enable_all_weekly", true)
                    || BillingHolder.getProductID(missingItem, "enable_all_monthly", true)) {
                return true;
            } else if (BillingHolder.getProductID(missingItem, ownItem, true)) {
                return true;
            } else if (missingItem instanceof Activity) {
                // An Activity can host the ListDialog directly. Other contexts, such as a service,
                // launch the store screen instead and pass the wanted item in the "in-app" extra.
                new ListDialog((Activity) missingItem, ownItem).show();
            } else {
                final Intent allOption;

                allOption = new Intent(missingItem, lib3c_activity_inapps.class);
                // Starting an activity from a context that is not an Activity requires
                // FLAG_ACTIVITY_NEW_TASK.
                allOption.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                allOption.putExtra("in-app", ownItem);
                try {
                    // A quick-settings tile launches through startActivityAndCollapse. From API 34
                    // the PendingIntent overload is used, wrapped as one-shot and immutable. Any
                    // exception is logged, and the method still returns false.
                    if (Build.VERSION.SDK_INT >= 24 && missingItem instanceof TileService) {
                        if (Lib3cUtils.isSdkAtLeast(34)) {
                            final PendingIntent activity;
                            activity = PendingIntent.getActivity(missingItem, 0, allOption, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                            ((TileService) missingItem).startActivityAndCollapse(activity);
                        } else {
                            ((TileService) missingItem).startActivityAndCollapse(allOption);
                        }
                    } else {
                        missingItem.startActivity(allOption);
                    }
                } catch (final Exception e) {
                    Log.e("app.ui", "Failed to start activity (and collapse)", e);
                }
            }
            return false;
        } else if (BillingHolder.getProductID(missingItem, ownItem, true)) {
            return true;
        } else {
            final Intent allOption2;
            if (missingItem instanceof Activity) {
                // If a pro product ID is configured, the user gets this dialog to choose from;
                // without one, the purchase flow for the item starts at once.
                if (BillingHolder.getProductManager().getProID() != null) {
                    new InAppPurchaseDialog((Activity) missingItem, ownItem).show();
                } else {
                    BillingHolder.purchase((Activity) missingItem, ownItem);
                }
            } else {
                allOption2 = new Intent(missingItem, lib3c_activity_inapps.class);
                allOption2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                allOption2.putExtra("in-app", ownItem);
                try {
                    if (Build.VERSION.SDK_INT >= 24 && missingItem instanceof TileService) {
                        if (Lib3cUtils.isSdkAtLeast(34)) {
                            final PendingIntent activity2;
                            activity2 = PendingIntent.getActivity(missingItem, 0, allOption2, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
                            ((TileService) missingItem).startActivityAndCollapse(activity2);
                        } else {
                            ((TileService) missingItem).startActivityAndCollapse(allOption2);
                        }
                    } else {
                        missingItem.startActivity(allOption2);
                    }
                } catch (final Exception e2) {
                    Log.e("app.ui", "Failed to start activity (and collapse)", e2);
                }
            }
            return false;
        }
    }

    @Override
    public void onItemClick(final AdapterView adapterView, final View view, final int position, final long id) {
        // Each row's view carries its action as a String tag. A null tag means there is nothing to
        // do, and the dialog stays open.
        final String s = (String) view.getTag();
        if (s == null) {
            return;
        }
        // A tag containing "//" is a link, such as the store URL built in show. Anything else is a
        // product ID to buy.
        if (s.contains("//")) {
            ActivityHelper.openUrl(this.getContext(), s);
        } else {
            BillingHolder.purchase(this.hostActivity, s);
        }
        dismiss();
    }

    @Override
    public void show() {
        // The window is shown first; its rows arrive later, when the product query calls back into
        // InAppCallback.
        super.show();
        final String prefix = PackagePrefixes.prefix;
        final String[] allIDs = BillingHolder.getProductManager().getAllIDs();
        String string = null;
        // The store link is offered only if it was requested, a pro ID exists and the user isn't
        // pro yet. It is the text_store_url string with the pro ID appended, and it stays null
        // otherwise.
        if (this.showStore && BillingHolder.getProductManager().getProID() != null && !BillingHolder.isPro(this.activity)) {
            string = this.activity.getString(R.string.text_store_url) + BillingHolder.getProductManager().getProID();
        }
        BillingHolder.queryProducts(this.activity, allIDs, new InAppCallback(this, allIDs, string));
    }
}
