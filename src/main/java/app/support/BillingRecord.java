/*
 * Mutable holder for one billing response: success and pending flags, raw JSON, token, details and
 * purchase lists.
 */
package app.support;

import com.google.android.gms.internal.play_billing.zzu;

import java.util.ArrayList;

public final class BillingRecord {

    public boolean success;
    public String originalJson;
    public BillingDetails details;
    public String token;
    public ArrayList purchases;
    public zzu itemList;
    public boolean pending;
}
