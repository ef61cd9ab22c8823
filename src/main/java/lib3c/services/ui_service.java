/*
 * Hands each binding client a new UiBinder, which attaches itself as the local interface under the
 * descriptor "lib3c.services.ui_interface".
 */
package lib3c.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.support.UiBinder;

/**
 * Service serving the lib3c.services.ui_interface binder.
 */

public class ui_service extends Service {
    @Override
    public final IBinder onBind(Intent intent) {
        UiBinder binder = new UiBinder();
        binder.attachInterface(binder, "lib3c.services.ui_interface");
        return binder;
    }
}
