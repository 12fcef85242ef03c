/*
 * Feeds BackgroundTasks to the pool at a limited rate. Tasks wait in an ArrayDeque that is touched
 * only on the main thread, since enqueue and the drain task both run there. Each enqueue starts at
 * most one task. Each queue change reported by TaskExecutor reposts a drain, which starts up to 64
 * more tasks while the pool queue holds fewer than 64. A separate HandlerThread serves executeNow.
 */
package com.uc.base.task;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.ArrayDeque;

public class TaskScheduler implements TaskExecutor.QueueListener {

    private static final class InstanceHolder {
        private static final TaskScheduler instance = new TaskScheduler();
    }

    static TaskScheduler getInstance() {
        return InstanceHolder.instance;
    }

    private final ArrayDeque<BackgroundTask<?>> taskQueue = new ArrayDeque<>();

    private static final int SIZE = 127;

    private static final int DISPATCH_BATCH = 64;

    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private Handler workerHandler;


    private Runnable drainTask = new Runnable() {
        @Override
        public void run() {
            if (taskQueue.size() <= 0) {
                return;
            }
            // Example: with 10 runnables waiting in the pool and 100 here, 64 are started and 36
            // stay for the next drain.
            if (TaskExecutor.queueSize() >= DISPATCH_BATCH) {
                return;
            }
            int budget = DISPATCH_BATCH;
            for (int i = 0; i < budget; i++) {
                if (!dispatchNext()) {
                    break;
                }
            }
        }
    };

    private TaskScheduler() {
        TaskExecutor.setListener(this);
        HandlerThread workerThread = new HandlerThread("WorkThread");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    void enqueue(final BackgroundTask task) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // A null task makes offer throw on the main thread.
                taskQueue.offer(task);
                dispatchIfAllowed();
            }
        });
    }

    void postToWorker(Runnable task) {
        workerHandler.post(task);
    }

    private void dispatchIfAllowed() {
         if (TaskExecutor.queueSize() >= SIZE) {
            return;
        }
        dispatchNext();
    }

    private boolean dispatchNext() {
        BackgroundTask<?> next = taskQueue.poll();
        if (next == null) {
            return false;
        }
        next.start();
        return true;
    }

    @Override
    public void onQueueChanged() {
        // Pool threads call this often; removing the pending drain first keeps only one drain
        // queued.
        mainHandler.removeCallbacks(drainTask);
        mainHandler.post(drainTask);
    }


}
