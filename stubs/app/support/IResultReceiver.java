// Stand-in for the binder interface of androidx's ResultReceiver (IResultReceiver): its interface
// token.
package app.support;

import android.os.IInterface;

public interface IResultReceiver extends IInterface {
    String DESCRIPTOR = "android.support.v4.os.IResultReceiver";
}
