// Stand-in for the binder interface of the Play services service broker (IGmsServiceBroker).
package app.support;

import android.os.IInterface;

public interface ServiceBroker extends IInterface {
}
