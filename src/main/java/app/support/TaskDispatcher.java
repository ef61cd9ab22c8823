/*
 * Rebuilds the choice list of a ListDialog once product data is in. The old buttons are removed
 * first, so a repeated call doesn't stack them. Then one full-width button is added for each entry
 * of the parallel subscriptions and subscriptionNames arrays, plus one for the product id held in
 * payload.title when it is set.
 */
package app.support;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ccc71.bw.R;

/**
 * Fills a subscription offer once the store answered: one button per subscription, and one for
 * the product asked for; a button starts the purchase of its product (ClickDispatcher kind 1).
 */
public final class TaskDispatcher {
    public static void dispatch(Context context, SelectionPayload payload) {
        ListDialog dialog = payload.owner;
        LinearLayout choices = dialog.findViewById(R.id.inapp_choices);
        // Returns early when the dialog's layout has no choice container.
        if (choices == null)
            return;
        choices.removeAllViews();
        TextView title = dialog.findViewById(R.id.inapp_title);
        if (title != null)
            title.setText(R.string.text_inapp_subscribe);
        for (int i = 0; i < ListDialog.subscriptions.length; i++) {
            addChoice(context, choices, payload, ListDialog.subscriptions[i], context.getString(ListDialog.subscriptionNames[i]));
        }
        if (payload.title != null) {
            addChoice(context, choices, payload, payload.title, context.getString(R.string.text_inapp_buy_item));
        }
    }

    private static void addChoice(Context context, LinearLayout choices, SelectionPayload payload, String productId, String text) {
        Button button = new Button(context);
        button.setText(text);
        // The tag carries the same product id that the click listener is given.
        button.setTag(productId);
        button.setOnClickListener(new ClickDispatcher(1, payload, productId));
        choices.addView(button, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
}
