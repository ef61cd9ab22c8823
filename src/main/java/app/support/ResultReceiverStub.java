/*
 * Binder endpoint that attaches itself under DESCRIPTOR and decodes incoming transactions.
 * Interface queries are answered with the descriptor. The first call code reads an int result code
 * followed by an optional Bundle.
 */
package app.support;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.v4.os.ResultReceiver;

/**
 * Binder side of IResultReceiver wrapping a ResultReceiver.
 */
public final class ResultReceiverStub extends Binder
    implements IResultReceiver {
  public final ResultReceiver receiver;

  public ResultReceiverStub(ResultReceiver receiver) {
    this.receiver = receiver;
    this.attachInterface(this, DESCRIPTOR);
  }

  @Override
  public final IBinder asBinder() {
    return this;
  }

  @Override
  public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    return this.handleTransaction(code, data, reply, flags);
  }

  public final boolean handleTransaction(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
    // Codes in the user call range must carry the matching interface token, otherwise
    // enforceInterface throws a SecurityException.
    if (code >= FIRST_CALL_TRANSACTION && code <= LAST_CALL_TRANSACTION) {
      data.enforceInterface(DESCRIPTOR);
    }

    if (code == IBinder.INTERFACE_TRANSACTION) {
      reply.writeString(DESCRIPTOR);
      return true;
    } else {
      switch (code) {
        case FIRST_CALL_TRANSACTION:
          int resultCode = data.readInt();
          // A nonzero int marker precedes a parcelled Bundle, and zero means no Bundle.
          Bundle resultData = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
          this.receiver.getClass();
          return true;
        default:
          // Any other code falls back to Binder's default handling.
          return super.onTransact(code, data, reply, flags);
      }
    }
  }

  public static final int NO_FLAGS = 0;

}
