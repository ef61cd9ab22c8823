// Stand-in for the event transport job service: a started job has nothing to upload (no backend
// is reachable here), so it is finished on the main thread without a reschedule. a is the id of
// the last job started.
package com.google.android.datatransport.runtime.scheduling.jobscheduling;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.Handler;
import android.os.Looper;

import app.support.TaskRunnable;

public class JobInfoSchedulerService extends JobService {
    public static int a;

    @Override
    public boolean onStartJob(JobParameters params) {
        a = params.getJobId();
        new Handler(Looper.getMainLooper()).post(new TaskRunnable(9, this, params));
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // False drops a stopped job; the datatransport service returns true, asking for a
        // reschedule.
        return false;
    }
}
