/*
 * Client-side proxy for the IGmsServiceBroker binder interface: getService writes the callback
 * binder and the request into a Parcel, sends a synchronous transaction to the remote binder, and
 * rethrows any exception recorded in the reply.
 */
package app.support;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.internal.GetServiceRequest;
import com.google.android.gms.common.internal.zzd;

public final class ServiceBrokerProxy implements ServiceBroker {
    public final IBinder remote;

    public ServiceBrokerProxy(IBinder remote) {
        this.remote = remote;
    }

    @Override
    public IBinder asBinder() {
        return remote;
    }

    public void getService(zzd callback, GetServiceRequest request) {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.google.android.gms.common.internal.IGmsServiceBroker"); //$NON-NLS-1$
            data.writeStrongBinder(callback.asBinder());
            // The 1 written before the request marks it as present, as AIDL-style stubs expect
            // before a parcelable argument.
            data.writeInt(1);
            ParcelHelper.writeToParcel(request, data, 0);
            remote.transact(46, data, reply, 0);
            reply.readException();
        } catch (RemoteException e) {
            // rethrown unchanged without a throws clause
            throw sneakyThrow(e);
        } finally {
            // Both parcels are recycled on every path, including failure.
            reply.recycle();
            data.recycle();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased, so this cast checks nothing and the original exception propagates;
        // the RuntimeException return type only lets callers write throw.
        throw (T) thrown;
    }
}
