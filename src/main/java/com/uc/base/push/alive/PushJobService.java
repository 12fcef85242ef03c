/*
 * Runs scheduled jobs: each job wakes the push side with the reason "job" and pulls pending pushes
 * through TrumpetPushDispatcher, all inside onStartJob.
 */
package com.uc.base.push.alive;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;

import com.uc.base.push.TrumpetPushDispatcher;

@TargetApi(21)
public class PushJobService extends JobService {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        PushAliveHelper.wakeUp(getApplicationContext(), "job");
        TrumpetPushDispatcher.pullJobPush();
        // Returning false tells JobScheduler the work is already done, so jobFinished is never
        // needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }
}
