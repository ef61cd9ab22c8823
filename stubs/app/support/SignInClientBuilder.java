// Stand-in for the client builder of the Play services sign-in API: builds the sign-in client
// (as ShellClientBuilder does) with the options the API was added with.
package app.support;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;

public final class SignInClientBuilder extends Api.AbstractClientBuilder {
    @Override
    public Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options,
                                  ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener onConnectionFailedListener) {
        return new ShellClientBuilder().buildClient(context, looper, clientSettings, options, connectionCallbacks, onConnectionFailedListener);
    }
}
