/*
 * Returns itself from asBinder, so the binder and its interface are the same object.
 */
package app.support;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder of ui_service: its own interface, so a client in the same process gets it back from
 * queryLocalInterface.
 */
public final class UiBinder extends Binder implements IInterface {
    @Override
    public final IBinder asBinder() {
        return this;
    }
}
