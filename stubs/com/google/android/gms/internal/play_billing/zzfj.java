package com.google.android.gms.internal.play_billing;

/**
 * Stand-in for the Play Billing library's internal billing-result log message: response code,
 * debug message and the operation it came from. Built through zzfh.
 */
public final class zzfj {
    public final int responseCode;
    public final String debugMessage;
    public final int operation;

    zzfj(int responseCode, String debugMessage, int operation) {
        this.responseCode = responseCode;
        this.debugMessage = debugMessage;
        this.operation = operation;
    }

    /** a new builder */
    public static zzfh zzv() {
        return new zzfh();
    }
}
