package com.google.android.gms.internal.play_billing;

/**
 * Stand-in for the Play Billing library's internal builder of zzfb.
 */
public final class zzfa {
    zzfj result;
    int eventType;

    /** set the billing result from its builder */
    public zzfa zzi(zzfh result) {
        this.result = (zzfj) result.zzc();
        return this;
    }

    /** set the event type */
    public zzfa zzk(int eventType) {
        this.eventType = eventType;
        return this;
    }

    /** build */
    public Object zzc() {
        return new zzfb(result, eventType);
    }
}
