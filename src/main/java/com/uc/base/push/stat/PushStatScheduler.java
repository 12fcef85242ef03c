/*
 * Routes app event names into push statistics. The first event seen in the process starts the
 * alive-time tracker and a background thread, and is reported as the service start source. On that
 * thread, periodicTask ticks the tracker every 5000 ms, averages the finished days and reports the
 * result. The event main_activity_on_create also triggers the permission, switch and device-id
 * reports. handleFirstEvent runs first inside onEvent, so that the source report carries the very
 * first event name.
 */
package com.uc.base.push.stat;

import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;

import com.uc.base.push.legacy.permission.NotificationPermission;
import com.uc.vmlite.common.AppContextProvider;

public class PushStatScheduler {

    /**
     * Set once in startWorker before the task is posted; periodicTask reads it to reschedule
     * itself.
     */
    private static Handler handler;

    public static void onEvent(String event) {
        handleFirstEvent(event);
        reportActivityCreate(event);
        reportServiceConfig(event);
        reportAndroidId(event);
    }

    private static void handleFirstEvent(String event) {
        // isReset stays true only until markStart stores a non-zero time. After that, later events
        // skip the worker start and the source report.
        if (AliveTimeTracker.isReset()) {
            AliveTimeTracker.markStart();
            startWorker();
            PushEventReporter.reportServiceSource(event);
        }
    }

    private static void reportActivityCreate(String event) {
        if ("main_activity_on_create".equals(event)) {
            boolean enable = NotificationPermission.areNotificationsEnabled(AppContextProvider.getContext());
            PushEventReporter.reportNotificationPerm(enable);
        }
    }

    private static void reportServiceConfig(String event) {
        if ("main_activity_on_create".equals(event)) {
            PushEventReporter.reportNotificationSwitches();
        }
    }

    private static void reportAndroidId(String event) {
        if ("main_activity_on_create".equals(event)) {
            try {
                // Any failure during the lookup is caught here, so the earlier reports from the
                // same event are not affected.
                String id = android.provider.Settings.System.getString(AppContextProvider.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
                PushEventReporter.reportAndroidId(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void startWorker() {
        HandlerThread handlerThread = new HandlerThread("push_stat_thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        handler.post(periodicTask);
    }

    /**
     * Runs on push_stat_thread and reposts itself every 5000 ms with no stop path. computeAverage
     * deletes the past-day files, so later runs usually get 0, and reportAliveTime skips that
     * value.
     */
    private static Runnable periodicTask = new Runnable() {
        @Override
        public void run() {
            AliveTimeTracker.flushAndCount();
            long aliveTime = AliveTimeTracker.computeAverage();
            PushEventReporter.reportAliveTime(aliveTime);
            handler.postDelayed(this, 5000);
        }
    };
}
