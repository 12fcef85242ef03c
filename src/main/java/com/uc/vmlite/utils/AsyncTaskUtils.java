/*
 * Starts an AsyncTask on the shared thread pool when the platform allows choosing an executor, and
 * falls back to plain execute() on older versions. Any exception while launching is printed and
 * swallowed.
 */
package com.uc.vmlite.utils;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.Executor;

/**
 * 作用: AsyncTask工具
 */
public class AsyncTaskUtils {
    public static <P> void executeTask(AsyncTask<P, ?, ?> task, P... parameters) {
        // Always passes true, so tasks started here run in parallel on THREAD_POOL_EXECUTOR rather
        // than one at a time.
        executeTaskOn(task, true, parameters);
    }

    private static <P> void executeTaskOn(AsyncTask<P, ?, ?> task, boolean defaultReturn, P... parameters) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            AsyncTaskExecutor.executeOnExecutor(task, defaultReturn, parameters);
        } else {
            try {
                task.execute(parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only reached from the HONEYCOMB-and-later branch, where executeOnExecutor exists.
     */
    static class AsyncTaskExecutor {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public static <P> void executeOnExecutor(AsyncTask<P, ?, ?> task, boolean parallel, P... parameters) {
            Executor executor = parallel ? AsyncTask.THREAD_POOL_EXECUTOR : AsyncTask.SERIAL_EXECUTOR;

            try {
                // Launch failures, such as starting the same task a second time, are printed and
                // dropped. The caller gets no signal.
                task.executeOnExecutor(executor, parameters);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
