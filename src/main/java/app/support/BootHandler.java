/*
 * Default boot hook; an app-specific subclass can replace onBoot.
 */
package app.support;

import android.content.Context;

/**
 * App-specific work at boot, loaded by name (lib3c.ui.lib3c_boot). Alarms do not survive a
 * reboot: this default sets the schedules' alarm again.
 */
public class BootHandler {
    public BootHandler() {
    }

    public void onBoot(Context context) {
        new MaintenanceTask(1, null, context);
    }
}
