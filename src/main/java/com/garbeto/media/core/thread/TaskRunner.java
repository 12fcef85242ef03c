package com.garbeto.media.core.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs media tasks, such as listener calls, off the caller's thread: one at a time, in the order
 * posted.
 */
public class TaskRunner {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "MediaTaskRunner");
        thread.setDaemon(true);
        return thread;
    });

    public static void post(Runnable task) {
        executor.execute(task);
    }
}
