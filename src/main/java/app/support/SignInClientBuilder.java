/*
 * Gives the Google Play services API framework a factory that builds a SignInServiceClient from
 * the context, looper, client settings, options object and connection callbacks it is handed.
 * Every argument is passed straight through, and the builder keeps no state of its own.
 */
package app.support;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;

public final class SignInClientBuilder extends Api.AbstractClientBuilder {
    @Override
    public final Api.Client buildClient(Context context,
                                  Looper looper,
                                  ClientSettings clientSettings,
                                  Object o,
                                  ConnectionCallbacks connectionCallbacks,
                                  OnConnectionFailedListener onConnectionFailedListener
    ) {
        // The options object must be a ClientOptions, or the cast throws ClassCastException before
        // any client is built.
        return new SignInServiceClient(context, looper, clientSettings, (ClientOptions) o, connectionCallbacks, onConnectionFailedListener);
    }
}
