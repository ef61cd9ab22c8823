/*
 * Creates the SignIn.API descriptor once at class load, pairing a new client key with the shared
 * SignInClientBuilder. An internal API with a separate key and builder is built in the same block.
 */
package app.support;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.Scope;

public abstract class SignInApi {

    public static final SignInClientBuilder clientBuilder;

    public static final Api API;

    static {
        Api.ClientKey clientKey = new Api.ClientKey<>();
        Api.ClientKey internalClientKey = new Api.ClientKey<>();
        clientBuilder = new SignInClientBuilder();
        SignInInternalBuilder internalBuilder = new SignInInternalBuilder();
        new Scope("profile");
        new Scope("email");
        API = new Api<>("SignIn.API", clientBuilder, clientKey);
        new Api<>("SignIn.INTERNAL_API", internalBuilder, internalClientKey);
    }

}
