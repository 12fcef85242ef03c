/*
 * Stand-in for GooglePlayDriver of the Firebase JobDispatcher library
 * (com.firebase:firebase-jobdispatcher), which no registry serves: instead of Google Play services
 * it posts the job to the main thread's Handler, which starts the job's service with its tag.
 */
package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class GooglePlayDriver {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext();
    }

    void schedule(Job job) {
        if (job.getService() == null) {
            throw new IllegalArgumentException("job has no service");
        }
        handler.post(() -> context.startService(new Intent(context, job.getService())
                .putExtra(JobService.EXTRA_TAG, job.getTag())));
    }
}
