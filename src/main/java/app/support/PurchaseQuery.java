/*
 * Queries product details for a set of SKUs once an earlier billing step reports its outcome. Mode
 * 0 asks about in-app products and any other mode about subscriptions. Both paths build one
 * PurchaseParams per SKU, wrap the list in a QueryRequest, and pass it to BillingHolder.client
 * with a ResultListener that carries the SKUs, the callback and a kind.
 */
package app.support;

import java.util.ArrayList;

public final class PurchaseQuery implements ActionHandler {
	   public final String[] skus;
	   public final ActionHandler callback;
	   public final int mode;
	 
	   public PurchaseQuery(String[] skus, ActionHandler callback, int mode) {
		   this.mode = mode;
	      this.skus = skus;
	      this.callback = callback;
	   }

	   @Override
	   public final void onResult(boolean success) {
		   switch (this.mode) {
		   case 0:
	         this.queryInApp(success);
	         return;
		   default:
		 	String[] skus = this.skus;
		 	ActionHandler callbackFn = this.callback;
			   if (success) {
				   Object lock = BillingHolder.lock;
				   // The check and the request both happen under BillingHolder.lock. When the
				   // client is null or not ready, nothing is sent and callback is never called.
				   synchronized (lock) {
					   if (BillingHolder.client != null && BillingHolder.client.isReady()) {
						   ArrayList productList = new ArrayList();
						   int count = skus.length;

						   for (int index = 0; index < count; ++index) {
							   String sku = skus[index];
							   PurchaseParams params = new PurchaseParams();
							   params.productType = "subs";
							   params.productId = sku;
							   productList.add(params.build());
						   }

						   PathCallback listHolder = new PathCallback((Object)null);
						   listHolder.setItems(productList);
						   QueryRequest request = new QueryRequest(listHolder);
						   BillingConnection connection = BillingHolder.client;
						   // Kind 1 marks a subscription query; the in-app path passes 0.
						   ResultListener listener = new ResultListener(skus, callbackFn, 1);
						   connection.queryProductDetails(request, listener);
					   }
				   }

				   return;
			   }

			   // A failed outcome is reported as false, unless no callback was given.
			   if (callbackFn != null) {
				   callbackFn.onResult(false);
			   }

			   return;
		   }
	   }

	   /**
	    * In-app counterpart of the subscription branch, passing kind 0 to ResultListener.
	    */
	   private final void queryInApp(boolean success) {
	      String[] skus = this.skus;
	      ActionHandler callbackFn = this.callback;
	      if (success) {
	         Object lock = BillingHolder.lock;
	         synchronized (lock) {
	            if (BillingHolder.client != null && BillingHolder.client.isReady()) {
	               ArrayList skuList = new ArrayList();
	               int count = skus.length;

	               for(int index = 0; index < count; ++index) {
	                  String sku = skus[index];
	                  PurchaseParams params = new PurchaseParams();
	                  params.productType = "inapp";
	                  params.productId = sku;
	                  skuList.add(params.build());
	               }

	               PathCallback listHolder = new PathCallback((Object)null);
	               listHolder.setItems(skuList);
	               QueryRequest request = new QueryRequest(listHolder);
	               BillingConnection connection = BillingHolder.client;
	               ResultListener query = new ResultListener(skus, callbackFn, 0);
	               connection.queryProductDetails(request, query);
	            }
	         }
	      } else {
	         if (callbackFn != null) {
	            callbackFn.onResult(false);
	         }

	      }
	   }
	}
