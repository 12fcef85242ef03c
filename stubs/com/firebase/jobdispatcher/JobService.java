/*
 * Stand-in for JobService of the Firebase JobDispatcher library (com.firebase:firebase-jobdispatcher),
 * which no registry serves: a started service that runs each job the driver starts it with. A job
 * whose onStartJob returns false is done at once; one still running when the service is
 * destroyed gets onStopJob.
 */
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

public abstract class JobService extends Service {

    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";

    private final List<JobParameters> runningJobs = new ArrayList<>();

    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        JobParameters job = new JobParameters(intent == null ? null : intent.getStringExtra(EXTRA_TAG));
        if (onStartJob(job)) {
            runningJobs.add(job);
        } else if (runningJobs.isEmpty()) {
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        for (JobParameters job : runningJobs) {
            onStopJob(job);
        }
        runningJobs.clear();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
