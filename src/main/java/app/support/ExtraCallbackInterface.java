/*
 * Binder-style callback that delivers an action string with a Bundle of details and may throw
 * RemoteException.
 */
package app.support;

import android.os.Bundle;
import android.os.IInterface;
import android.os.RemoteException;

public interface ExtraCallbackInterface extends IInterface {

    void onExtraCallback(String action, Bundle info) throws RemoteException;
}
