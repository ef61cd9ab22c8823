/*
 * Keeps one broadcast receiver registered for filter while the registry is enabled or has
 * listeners, and unregisters it once neither holds. setEnabled updates the flag and reconciles
 * registration. notifyListeners sends an update to every UpdateListener, and subclasses supply
 * handleIntent and onReceive.
 */
package app.support;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import java.util.HashSet;
import java.util.Iterator;

public abstract class ReceiverRegistry {
	 public final BatteryDbHelper owner;
	   public final IntentFilter filter;
	   public final Context context;
	   public final HashSet listeners = new HashSet();
	   public IntentReceiver receiver = null;
	   public volatile boolean enabled = false;

	   public ReceiverRegistry(BatteryDbHelper owner, IntentFilter filter, Context context) {
	      this.owner = owner;
	      this.filter = filter;
	      // Prefers the application context, falling back to the given one when it is null.
	      Context applicationContext = context.getApplicationContext();
	      if (applicationContext != null) {
	         context = applicationContext;
	      }

	      this.context = context;
	   }

	   public final void refreshRegistration() {
	      // Registers only when no receiver exists, so repeated calls never register twice.
	      if (this.enabled || !this.listeners.isEmpty()) {
	         if (this.receiver == null) {
	            this.receiver = new IntentReceiver(2, this);
	            IntentReceiver rx = this.receiver;
	            Context ctx = this.context;
	            IntentFilter filter = this.filter;
	            // On API 33 and above, registration goes through CompatReceiver instead of calling
	            // Context.registerReceiver directly.
	            if (Build.VERSION.SDK_INT >= 33) {
	               CompatReceiver.registerReceiver(ctx, rx, filter);
	            } else {
	               ctx.registerReceiver(rx, filter);
	            }
	         }
	      }

	      // Clears receiver after unregistering so a later call can register a fresh one.
	      if (!this.enabled && this.listeners.isEmpty() && this.receiver != null) {
	         this.context.unregisterReceiver(this.receiver);
	         this.receiver = null;
	      }

	   }

	   public final synchronized void setEnabled(boolean enabled) {
	      this.enabled = enabled;
	      refreshRegistration();
	   }

	   public final synchronized void notifyListeners(Object update) {
	      // Iterates over a copy, so a listener may add or remove listeners from inside onUpdate
	      // without breaking the loop.
	      for (Iterator iterator = new HashSet(this.listeners).iterator(); iterator.hasNext();) {
	         UpdateListener listener = (UpdateListener) iterator.next();
	         listener.onUpdate(update);
	      }
	   }

	   /**
	    * Same reconciliation as refreshRegistration, except that a new receiver is created with
	    * IntentReceiver kind 3 instead of 2.
	    */
	   public final void reregister() {
	      if (this.enabled || !this.listeners.isEmpty()) {
	         if (this.receiver == null) {
	            this.receiver = new IntentReceiver(3, this);
	            IntentReceiver rx = this.receiver;
	            Context ctx = this.context;
	            IntentFilter filter = this.filter;
	            if (Build.VERSION.SDK_INT >= 33) {
	               CompatReceiver.registerReceiver(ctx, rx, filter);
	            } else {
	               ctx.registerReceiver(rx, filter);
	            }
	         }
	      }

	      if (!this.enabled && this.listeners.isEmpty() && this.receiver != null) {
	         this.context.unregisterReceiver(this.receiver);
	         this.receiver = null;
	      }

	   }

	   public ReceiverRegistry(BatteryDbHelper owner, IntentFilter filter, Context context, int flags) {
	      this.owner = owner;
	      this.filter = filter;
	      Context applicationContext = context.getApplicationContext();
	      if (applicationContext != null) {
	         context = applicationContext;
	      }

	      this.context = context;
	   }

	   public abstract void handleIntent(Intent intent);

	   public abstract void onReceive(Context context, Intent intent);
}
