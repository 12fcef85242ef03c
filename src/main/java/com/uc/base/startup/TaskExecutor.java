/*
 * Lazily creates one shared single-thread executor named "LaTask-IO" and recreates it after
 * shutdown. Synchronization lets concurrent callers get the same instance.
 */
package com.uc.base.startup;

import com.elverix.base.thread.ThreadUtils;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public class TaskExecutor {

    private static ExecutorService sExecutor = null;

    public static synchronized Executor getExecutor() {
        if (sExecutor == null || sExecutor.isShutdown()) {
            sExecutor = ThreadUtils.newSingleThreadExecutor("LaTask" + "-IO");
        }
        return sExecutor;
    }
}
