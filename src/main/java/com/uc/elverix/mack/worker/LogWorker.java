package com.uc.elverix.mack.worker;

import android.os.Handler;

import com.elverix.base.thread.ThreadUtils;

/**
 * The one background thread that LogManager and LogSender keep their state on: building the
 * sender, queueing lines and flushing batches all run here in order.
 */
public class LogWorker {
    private static final LogWorker instance = new LogWorker();

    private final Handler handler = ThreadUtils.newHandler("LogWorker");

    public static LogWorker getInstance() {
        return instance;
    }

    public void post(Runnable task) {
        handler.post(task);
    }

    public void postDelayed(Runnable task, long delayMillis) {
        handler.postDelayed(task, delayMillis);
    }
}
