// Stand-in for the Play services sign-in client (a GmsClient) that SignInClientBuilder builds: it
// binds to the sign-in service of Google Play services, with the options it was built with.
// Where Play services is missing, the connection fails through the given listener.
package app.support;

import android.content.Context;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.api.internal.ConnectionCallbacks;
import com.google.android.gms.common.api.internal.OnConnectionFailedListener;
import com.google.android.gms.common.internal.ClientSettings;
import com.google.android.gms.common.internal.GmsClient;

public final class SignInServiceClient extends GmsClient<IInterface> {
    private static final int SERVICE_ID = 44;
    private static final String DESCRIPTOR = "com.google.android.gms.signin.internal.ISignInService";

    public final ClientOptions options;

    public SignInServiceClient(Context context, Looper looper, ClientSettings clientSettings, ClientOptions options,
                               ConnectionCallbacks connectionCallbacks, OnConnectionFailedListener onConnectionFailedListener) {
        super(context, looper, SERVICE_ID, clientSettings, connectionCallbacks, onConnectionFailedListener);
        this.options = options;
    }

    @Override
    protected IInterface createServiceInterface(final IBinder binder) {
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        // A remote binder gets a bare IInterface that only gives back the binder; Play services
        // wraps it in a proxy that calls the sign-in service.
        return local != null ? local : () -> binder;
    }

    @Override
    protected String getServiceDescriptor() {
        return DESCRIPTOR;
    }

    @Override
    protected String getStartServiceAction() {
        return "com.google.android.gms.signin.service.START";
    }
}
