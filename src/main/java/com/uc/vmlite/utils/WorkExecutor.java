/*
 * Runs background Runnables on a shared thread pool whose queue is ordered by priority. Each task
 * is wrapped in a PriorityTask tagged NORMAL or LOW, and the PriorityBlockingQueue hands queued
 * NORMAL tasks to free threads before LOW ones. A task that starts straight on a new thread never
 * enters the queue, so ordering applies only to waiting tasks.
 */
package com.uc.vmlite.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class WorkExecutor {

    private static final int cpuCount = Runtime.getRuntime().availableProcessors();

    /**
     * The core size is twice the processor count, for example 8 threads on 4 cores; threads are
     * named WorkThreadPool #1, #2 and so on.
     */
    private static ExecutorService executor =
            new ThreadPoolExecutor(cpuCount * 2, cpuCount * 4,
                    30, TimeUnit.SECONDS, new PriorityBlockingQueue<>(),
                    new ThreadFactory() {
                        private final AtomicInteger threadNumber = new AtomicInteger(1);
                        @Override
                        public Thread newThread(Runnable r) {
                            return new Thread(r, "WorkThreadPool #" + threadNumber.getAndIncrement());
                        }
                    });

    public static void execute(Runnable task) {
        executeWithPriority(task, true);
    }

    public static void executeWithPriority(Runnable task, boolean isHighPriority) {
        // true maps to NORMAL and false to LOW; no level ranks above NORMAL.
        executor.execute(new PriorityTask(isHighPriority ? Priority.NORMAL : Priority.LOW, task));
    }

    private enum Priority {
        NORMAL, LOW
    }

    private static class PriorityTask implements Comparable, Runnable {

        private final Priority priority;
        private final Runnable task;

        PriorityTask(Priority priority, Runnable task) {
            this.priority = priority;
            this.task = task;
        }

        @Override
        public void run() {
            // A null task is skipped.
            if (task != null) task.run();
        }

        @Override
        public int compareTo(Object o) {
            return comparePriority((PriorityTask) o);
        }

        public int comparePriority(PriorityTask other) {
            // Ordinal difference: NORMAL (0) against LOW (1) gives -1, so NORMAL comes out first.
            // Equal priorities give 0, and the queue keeps no arrival order among them.
            return priority.ordinal() - other.priority.ordinal();
        }
    }

}
