// Stand-in for the options of the Play services sign-in API (its Api.ApiOptions), given to the
// client when it is built.
package app.support;

import com.google.android.gms.common.api.Api;

public final class ClientOptions implements Api.ApiOptions.Optional {
}
