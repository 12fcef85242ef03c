/*
 * Keeps push delivery running through several independent starters: a native daemon for
 * PushService, a pull sync delayed by five seconds, and, when the switch allows, an hourly
 * persisted JobScheduler job plus an hourly inexact alarm aimed at PushReceiver. wakeUp is the
 * fallback path: it tries to start PushService, and only if that throws does it consider launching
 * PushPullActivity while the screen is off. Every starter catches its own exceptions, so one
 * failing does not stop the others.
 */
package com.uc.base.push.alive;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import com.daemon.service.DaemonImpl;
import com.uc.base.push.PushService;
import com.uc.base.push.sync.SyncScheduler;
import com.uc.vmlite.utils.ScheduledTaskExecutor;
import com.uc.vmlite.utils.SwitchConfig;

/**
 * 用于启动推送保活
 */
public class PushAliveHelper {
    public static void startAlive(final Context context) {
        startNativeDaemon(context);
        // new Handler() binds to the calling thread's Looper, so startAlive must run on a thread
        // that has one, such as the main thread, or the constructor throws before the job and
        // alarm steps.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startPullSync(context);
            }
        }, 5000);

        // The native daemon and the delayed sync run regardless of this switch; only the job and
        // alarm depend on it.
        if (SwitchConfig.isAliveEnabled()) {
            startJobDaemon(context);
            startAlarmDaemon(context);
        }
    }

    public static void startNativeDaemon(Context context) {
        try {
            DaemonImpl.getInstance(context).startDaemon(PushService.class.getName(), "source", "native_daemon");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startPullSync(Context context) {
        try {
            SyncScheduler.scheduleSync(context, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startJobDaemon(final Context context) {
        Log.i("PushAliveHelper", "startJobDaemon");
        // Scheduling is posted as a task rather than done inline, so startJobDaemon returns before
        // the job exists.
        ScheduledTaskExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                // JobScheduler exists from API 21; below that nothing is scheduled, and
                // buildJobInfo would return null anyway.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    return;
                }
                JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
                JobInfo info = buildJobInfo(context);
                if (jobScheduler != null && info != null) {
                    try {
                        // The id 20161210 must match the one in buildJobInfo; cancelling first
                        // means each call replaces the job with freshly built info.
                        jobScheduler.cancel(20161210);
                        jobScheduler.schedule(info);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public static void wakeUp(Context context, String source) {
        // The activity fallback is considered only when startPushService reports failure, which
        // happens only when startService throws.
        if (!startPushService(context, source)) {
            if (SwitchConfig.isAliveActivityEnabled()) {
                try {
                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    // Restricted to API 26 and up and to a non-interactive screen; a null
                    // PowerManager skips the launch.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1 && pm != null && !pm.isInteractive()) {
                        startPushActivity(context, source);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true unless startService throws, which on Android 8+ can happen when a service is
     * started from the background.
     */
    static boolean startPushService(Context context, String source) {
        boolean ret = true;
        try {
            Intent intent = new Intent(context, PushService.class);
            intent.putExtra("source", source);
            context.startService(intent);
        } catch (Exception e) {
            ret = false;
            e.printStackTrace();
        }

        return ret;
    }

    private static void startPushActivity(Context context, String source) {
        Intent intent = new Intent(context, PushPullActivity.class);
        intent.putExtra("source", source);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void startAlarmDaemon(Context context) {
        // Request code 1216512 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every
        // call, which is what lets cancel below remove the previously set alarm.
        Intent alarmIntent = new Intent("process.daemon.receiver.alarm");
        alarmIntent.setClass(context, PushReceiver.class);
        PendingIntent pendingIntent;
        try {
            int alive_duration = 60 * 60 * 1000;
            pendingIntent = PendingIntent.getBroadcast(context, 1216512, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
                // First fires one hour after now (elapsedRealtime + 3,600,000 ms) and then roughly
                // hourly; ELAPSED_REALTIME does not wake a sleeping device, and inexact repeating
                // lets the system batch it.
                alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 60 * 60 * 1000L, alive_duration, pendingIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static JobInfo buildJobInfo(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }
        JobInfo info = null;
        ComponentName componentName = new ComponentName(context, PushJobService.class);
        // Period 3,600,000 ms is one hour; setPersisted(true) keeps the job across reboots, which
        // requires the RECEIVE_BOOT_COMPLETED permission.
        info = new JobInfo.Builder(20161210, componentName).setPeriodic(3600000).setPersisted(true).build();
        return info;
    }

}
