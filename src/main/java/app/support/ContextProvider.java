/*
 * Hands out the context held by a ContextChecker and passes it through ContextChecks.checkContext
 * on each read. create() serves the Provider interface, and getContext() returns the same value
 * typed as Context.
 */
package app.support;

import android.content.Context;

public final class ContextProvider
   implements Provider
{
   public final ContextChecker contextHolder;
   
   public ContextProvider(ContextChecker contextHolder)
   {
      this.contextHolder = contextHolder;
   }
   
   @Override
   public final Object create()
   {
      Context context = this.contextHolder.context;
      ContextChecks.checkContext(context);
      return context;
   }
   
   public final Context getContext()
   {
      Context context = this.contextHolder.context;
      ContextChecks.checkContext(context);
      return context;
   }
}
