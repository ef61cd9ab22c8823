/*
 * Answers a store query by rebuilding the dialog's list from scratch. The tags and texts lists
 * grow in step, so the row at position i carries tags[i]. The dialog, as the click listener, can
 * then tell products from the store page by the tag alone.
 */
package app.support;

import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ccc71.bw.R;

/**
 * Fills the list of an InAppPurchaseDialog once the store answered: one row per product not owned
 * yet, tagged with its id, then the store page when given, tagged with its URL.
 */
public final class InAppCallback implements ActionHandler {
    public final InAppPurchaseDialog dialog;
    public final String[] ids;
    public final String storeUrl;

    public InAppCallback(InAppPurchaseDialog dialog, String[] ids, String storeUrl) {
        this.dialog = dialog;
        this.ids = ids;
        this.storeUrl = storeUrl;
    }

    @Override
    public final void onResult(boolean success) {
        ListView list = dialog.findViewById(R.id.inapp_list);
        // The callback may arrive when the dialog no longer holds the list view, and then nothing
        // is built.
        if (list == null)
            return;
        final ArrayList<String> tags = new ArrayList<>();
        ArrayList<String> texts = new ArrayList<>();
        // When the query failed, no product rows are added, but the store row below still appears.
        if (success) {
            for (String id : ids) {
                if (!BillingHolder.getProductID(dialog.activity, id, false)) {
                    tags.add(id);
                    texts.add(id);
                }
            }
        }
        if (storeUrl != null) {
            tags.add(storeUrl);
            texts.add(dialog.activity.getString(R.string.text_inapp_store));
        }
        list.setAdapter(new ArrayAdapter<String>(dialog.activity, android.R.layout.simple_list_item_1, texts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                // The tag is set every time a row is built, so a recycled TextView never keeps the
                // tag of its previous row.
                view.setTag(tags.get(position));
                return view;
            }
        });
        list.setOnItemClickListener(dialog);
    }
}
