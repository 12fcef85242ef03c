/*
 * Handles the JobDispatcher job that the messaging service schedules. Starting it wakes
 * PushAliveHelper and pulls pending pushes. Both callbacks clear the AppPrefs scheduled flag so
 * that a later message can schedule again, and both return false.
 */
package com.uc.base.push.gcm;

import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.JobParameters;
import com.uc.base.push.TrumpetPushDispatcher;
import com.uc.base.push.alive.PushAliveHelper;
import com.uc.vmlite.common.AppPrefs;

public class VMFirebaseJobService extends JobService {

    @Override
    public boolean onStartJob(JobParameters job) {
        PushAliveHelper.wakeUp(getApplicationContext(), "job_fcm");
        TrumpetPushDispatcher.pullJobPush();
        AppPrefs.setFirebaseJobScheduled(false);
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters job) {
        AppPrefs.setFirebaseJobScheduled(false);
        return false;
    }
}
