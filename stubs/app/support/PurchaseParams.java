// Stand-in for the Play Billing product entry builder (QueryProductDetailsParams.Product and the
// flow parameters), reached here under its copied name: a product id and its type ("inapp" or
// "subs").
package app.support;

public final class PurchaseParams {
    public String productType;
    public String productId;

    public PurchaseParams build() {
        // Unlike Play Billing's Product builder, this never checks for a missing id or type.
        return this;
    }
}
