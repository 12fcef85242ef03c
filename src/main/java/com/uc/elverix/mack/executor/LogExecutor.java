package com.uc.elverix.mack.executor;

import com.uc.elverix.mack.worker.LogWorker;

/**
 * Runs the report step of events. It hands every task to LogWorker, so reports reach LogManager
 * and LogSender on their own thread, in the order they were made.
 */
public class LogExecutor {
    private static final LogExecutor instance = new LogExecutor();

    public static LogExecutor getInstance() {
        return instance;
    }

    public void post(Runnable task) {
        LogWorker.getInstance().post(task);
    }
}
