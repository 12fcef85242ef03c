/*
 * Holds at most one screen-bright wake lock per instance. Acquire and release each run as
 * background tasks, and both use the shared wakeLock field.
 */
package com.uc.vmlite.manager.wakelock;

import android.content.Context;
import android.os.PowerManager;

import com.uc.base.task.BackgroundTask;
import com.uc.vmlite.common.BaseApplication;

/**
 * 管理保持屏幕常亮的WakeLock
 */
public class WakeLockHolder {
    private PowerManager.WakeLock wakeLock;

    public void acquireWakeLock(final String tag, final long timeout) {
        BackgroundTask.fromRunnable(new Runnable() {
            @Override
            public void run() {
                doAcquire(tag, timeout);
            }
        }).executeNow();
    }

    private void doAcquire(String tag, long timeout) {
        // While a lock exists, further acquire calls do nothing, and their tag and timeout are
        // ignored.
        if (wakeLock == null) {
            try {
                PowerManager pm = (PowerManager) BaseApplication.getAppContext().getSystemService(Context.POWER_SERVICE);
                wakeLock = pm.newWakeLock(
                        PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, tag);
                // A positive timeout releases the lock on its own after that many milliseconds; 0
                // or a negative value holds it until releaseWakeLock.
                if (timeout > 0) {
                    wakeLock.acquire(timeout);
                } else {
                    wakeLock.acquire();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void releaseWakeLock() {
        BackgroundTask.fromRunnable(new Runnable() {
            public void run() {
                if (wakeLock != null) {
                    try {
                        // A lock that already timed out is no longer held, and releasing it would
                        // throw, so release is skipped in that case.
                        if (wakeLock.isHeld()) {
                            wakeLock.release();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Cleared even when release throws, so the next acquire creates a new
                        // lock.
                        wakeLock = null;
                    }
                }
            }
        }).executeNow();
    }
}
