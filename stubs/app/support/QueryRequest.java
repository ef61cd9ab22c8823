// Stand-in for the Play Billing product details query (QueryProductDetailsParams), reached here
// under its copied name: the list of products asked for.
package app.support;

import java.util.ArrayList;
import java.util.List;

public final class QueryRequest {
    public final List products;

    public QueryRequest(PathCallback listHolder) {
        // Unlike Play Billing's setProductList, an empty product list is accepted here.
        this.products = listHolder.items != null ? listHolder.items : new ArrayList();
    }
}
