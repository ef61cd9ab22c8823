package com.google.android.gms.internal.play_billing;

/**
 * Stand-in for the Play Billing library's internal builder of zzfj.
 */
public final class zzfh {
    int responseCode;
    String debugMessage = "";
    int operation;

    /** set the response code */
    public zzfh zzj(int responseCode) {
        this.responseCode = responseCode;
        return this;
    }

    /** set the debug message */
    public zzfh zzi(String debugMessage) {
        this.debugMessage = debugMessage;
        return this;
    }

    /** set the operation */
    public zzfh zzk(int operation) {
        this.operation = operation;
        return this;
    }

    /** build */
    public Object zzc() {
        return new zzfj(responseCode, debugMessage, operation);
    }
}
