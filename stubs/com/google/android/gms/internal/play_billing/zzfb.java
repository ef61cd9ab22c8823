package com.google.android.gms.internal.play_billing;

/**
 * Stand-in for the Play Billing library's internal log entry: a billing result (zzfj) and the
 * event type. Built through zzfa.
 */
public final class zzfb {
    public final zzfj result;
    public final int eventType;

    zzfb(zzfj result, int eventType) {
        this.result = result;
        this.eventType = eventType;
    }

    /** a new builder */
    public static zzfa zzv() {
        return new zzfa();
    }
}
