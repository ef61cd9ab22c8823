/*
 * Base for click listeners that need the fixed donation product ids; its view holder is built with
 * a null view.
 */
package app.support;

import android.view.View;

/**
 * Base click listener holding the donation product ids
 */
public abstract class DonateBaseClickListener extends BaseViewHolder implements View.OnClickListener {
    protected DonateBaseClickListener() {
        super(null);
    }

    public static final String[] donateSkus = {
            "donate_1",
            "donate_2",
            "donate_5",
            "donate_10",
            "donate_20"
    };
}
