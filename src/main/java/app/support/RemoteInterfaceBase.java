/*
 * Base for binder proxies: it holds the remote IBinder and the interface descriptor, and it builds
 * request parcels stamped with that descriptor.
 */
package app.support;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteInterfaceBase implements IInterface {
    public final IBinder remote;

    public final String descriptor;

    public RemoteInterfaceBase(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    @Override
    public final IBinder asBinder() {
        return this.remote;
    }

    public final Parcel newParcelWithToken() {
        Parcel parcel = Parcel.obtain();
        parcel.writeInterfaceToken(this.descriptor);
        return parcel;
    }

    public final void transact(int code, Parcel parcel) throws RemoteException {
        try {
            // Flag 1 is IBinder.FLAG_ONEWAY, so no reply parcel is passed. The finally block
            // recycles the parcel even when transact throws, so callers must not reuse it.
            this.remote.transact(code, parcel, null, 1);
        } finally {
            parcel.recycle();
        }
    }
}
