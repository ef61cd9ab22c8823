// Stand-in for the Play services parcel writer of a GetServiceRequest (its SafeParcelable writer).
package app.support;

import android.os.Parcel;

import com.google.android.gms.common.internal.GetServiceRequest;

public final class ParcelHelper {
    public static void writeToParcel(GetServiceRequest request, Parcel parcel, int flags) {
        request.writeToParcel(parcel, flags);
    }
}
