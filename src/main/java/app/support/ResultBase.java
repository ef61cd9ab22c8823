/*
 * Base API call whose failed result is just the given Status, which is itself a Result, so no
 * separate result object is built on failure.
 */
package app.support;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public abstract class ResultBase extends BaseApiCall {
    @Override
    public final Result createFailedResult(Status status) {
        return status;
    }

    public ResultBase(GoogleApiClient googleApiClient) {
        super(googleApiClient);
    }
}
