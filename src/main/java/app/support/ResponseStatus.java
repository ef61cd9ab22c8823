/*
 * Holds a response code and debug message. create returns a ResponseBuilder whose debug message
 * starts empty, and toString joins the code, passed through zzb.zzg, with the message.
 */
package app.support;

import com.google.android.gms.internal.play_billing.zzb;

public final class ResponseStatus {
    public int responseCode;
    public String debugMessage;

    public static ResponseBuilder create() {
        ResponseBuilder builder = new ResponseBuilder();
        builder.debugMessage = "";
        return builder;
    }

    @Override
    public final String toString() {
        return DataAccess.concatenate("Response Code: ", zzb.zzg(this.responseCode), ", Debug Message: ", this.debugMessage);
    }
}
