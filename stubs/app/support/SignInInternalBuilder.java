// Stand-in for the client builder of the internal Play services sign-in API: builds the sign-in
// client with default options.
package app.support;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;

public final class SignInInternalBuilder extends Api.AbstractClientBuilder {
    @Override
    public Api.Client buildClient(Context context, Looper looper, ClientSettings clientSettings, Object options,
                                  ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener onConnectionFailedListener) {
        return new SignInServiceClient(context, looper, clientSettings, new ClientOptions(), connectionCallbacks, onConnectionFailedListener);
    }
}
