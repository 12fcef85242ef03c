/*
 * Runs tasks on one background thread named "ScheduledTask", shared across the process through a
 * lazily created singleton. The thread starts in the constructor, and its Handler queues every
 * posted Runnable, so tasks run one at a time and a long task delays all later ones.
 */
package com.uc.vmlite.utils;

import android.os.Handler;
import android.os.HandlerThread;

public class ScheduledTaskExecutor {

    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile ScheduledTaskExecutor self;
    private HandlerThread thread;
    private Handler handler;

    private ScheduledTaskExecutor() {
        thread = new HandlerThread("ScheduledTask");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static ScheduledTaskExecutor getInstance() {
        if (self == null) {
            synchronized (ScheduledTaskExecutor.class) {
                if (self == null) {
                    self = new ScheduledTaskExecutor();
                }
            }
        }
        return self;
    }

    public boolean postDelayed(Runnable r, long delayInMillis) {
        return handler.postDelayed(r, delayInMillis);
    }

    public boolean post(Runnable r) {
        return handler.post(r);
    }

    /**
     * Removes only pending posts of this same Runnable object; a task that is already running is
     * not stopped.
     */
    public void removeTask(Runnable r) {
        handler.removeCallbacks(r);
    }
}
