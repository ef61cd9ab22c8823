// Stand-in for a Play services API call on a GoogleApiClient (BaseImplementation.ApiMethodImpl):
// a pending result whose failure is made by createFailedResult.
package app.support;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.BasePendingResult;

public abstract class BaseApiCall extends BasePendingResult {
    public BaseApiCall(GoogleApiClient googleApiClient) {
        super(googleApiClient);
    }
}
