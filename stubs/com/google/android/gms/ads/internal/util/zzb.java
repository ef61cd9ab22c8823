// Stand-in for the Google Mobile Ads internal background job: zzc records the thread it runs on,
// zza is the work.
package com.google.android.gms.ads.internal.util;

public abstract class zzb {
    public volatile Thread thread;

    public static void zzc(zzb job, Thread thread) {
        job.thread = thread;
    }

    public abstract void zza();
}
