/*
 * Runs the boot handler once in the background and then disables the boot receiver component, so
 * later boots no longer reach it. doInBackground does the two steps in that order, and
 * onPostExecute does nothing.
 */
package app.support;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import lib3c.service.boot.lib3c_boot_receiver;
import lib3c.service.boot.lib3c_boot_service;

public final class DisableBootReceiverTask extends HueTask {

   public final lib3c_boot_receiver receiver;
   public final Context context;

   public DisableBootReceiverTask(lib3c_boot_receiver receiver, Context context, Intent intent) {
    this.receiver = receiver;
    this.context = context;
   }

   @Override
   public final void doInBackground(Object[] objects) {
      lib3c_boot_service.loadBootHandler().onBoot(this.context);

      // Disable the boot receiver without killing the app
      ComponentName name = new ComponentName(this.context, lib3c_boot_receiver.class);
      // DONT_KILL_APP keeps the running process alive while the state changes. The setting
      // persists, so the receiver stays off until it is enabled again.
      this.context.getPackageManager().setComponentEnabledSetting(name, PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
   }

   @Override
   public final void onPostExecute(Object result) {
   }
}
