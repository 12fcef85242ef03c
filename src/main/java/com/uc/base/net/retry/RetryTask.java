package com.uc.base.net.retry;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Schedules a failed job again: each retry(data) calls the callback with data after a delay that
 * doubles from the first one, until retryCount retries have run. cancel() drops a pending retry and
 * starts the count again.
 */
public class RetryTask {

    private static final long FIRST_DELAY = 1000;
    private static Handler backgroundHandler;

    private final RetryCallback callback;
    private final int retryCount;
    private final Handler handler;
    private int retried;
    private Runnable pending;

    RetryTask(RetryCallback callback, int retryCount, RetryHelper.ThreadMode mode) {
        this.callback = callback;
        this.retryCount = retryCount;
        this.handler = mode == RetryHelper.ThreadMode.MAIN ? new Handler(Looper.getMainLooper()) : background();
    }

    private static synchronized Handler background() {
        if (backgroundHandler == null) {
            HandlerThread thread = new HandlerThread("retry-task");
            thread.start();
            backgroundHandler = new Handler(thread.getLooper());
        }
        return backgroundHandler;
    }

    /**
     * Returns false when no retry is left or one is already pending.
     */
    @SuppressWarnings("unchecked")
    public synchronized boolean retry(final Object data) {
        if (pending != null || retried >= retryCount || callback == null) {
            return false;
        }
        long delay = FIRST_DELAY << retried;
        retried++;
        pending = new Runnable() {
            @Override
            public void run() {
                synchronized (RetryTask.this) {
                    if (pending != this) {
                        return;
                    }
                    pending = null;
                }
                callback.onRetry(data);
            }
        };
        handler.postDelayed(pending, delay);
        return true;
    }

    public synchronized void cancel() {
        if (pending != null) {
            handler.removeCallbacks(pending);
            pending = null;
        }
        retried = 0;
    }
}
