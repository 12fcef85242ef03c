/*
 * Builds the shared thread pool used by BackgroundTask and reports queue changes to one listener.
 * The thread count is fixed at the CpuConfig size, up to 128 runnables can wait in the queue, and
 * idle threads exit after 60 seconds. Every dequeue or removal calls the listener, even a poll
 * that times out empty; TaskScheduler uses these calls to refill the queue. Adding to the queue
 * does not call the listener.
 */
package com.uc.base.task;

import java.util.Collection;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {

    static final Executor executor;

    static QueueListener listener;

    /**
     * Counts only runnables still waiting in the queue, not those already running on a thread.
     */
    static int queueSize() {
        return workQueue.size();
    }

    static void setListener(QueueListener l) {
        listener = l;
    }



    private static ThreadFactory threadFactory() {
        return new ThreadFactory() {
            private final AtomicInteger threadCounter = new AtomicInteger(1);

            public Thread newThread(Runnable r) {
                return new Thread(r, "ElveRix #" + threadCounter.getAndIncrement());
            }
        };
    }

    /**
     * Declared before the static block because static initializers run in textual order, and the
     * pool needs this queue to exist.
     */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(128) {
        @Override
        public Runnable take() throws InterruptedException {
            Runnable runnable = super.take();
            if (listener != null) {
                listener.onQueueChanged();
            }
            return runnable;
        }

        // Idle pool threads wait here, so the listener also fires when the wait times out and null
        // comes back.
        @Override
        public Runnable poll(long timeout, TimeUnit unit) throws InterruptedException {
            Runnable runnable = super.poll(timeout, unit);
            if (listener != null) {
                listener.onQueueChanged();
            }
            return runnable;
        }

        @Override
        public Runnable poll() {
            Runnable runnable = super.poll();
            if (listener != null) {
                listener.onQueueChanged();
            }
            return runnable;
        }

        @Override
        public Runnable peek() {
            Runnable runnable = super.peek();
            if (listener != null) {
                listener.onQueueChanged();
            }
            return runnable;
        }

        @Override
        public boolean remove(Object o) {
            boolean removed = super.remove(o);
            if (listener != null) {
                listener.onQueueChanged();
            }
            return removed;
        }

        @Override
        public Runnable remove() {
            Runnable runnable = super.remove();
            if (listener != null) {
                listener.onQueueChanged();
            }
            return runnable;
        }

        @Override
        public boolean removeAll(Collection<?> collection) {
            if (collection == null) {
                return false;
            }
            boolean removed = super.removeAll(collection);
           if (listener != null) {
               listener.onQueueChanged();
           }
           return removed;
       }

        @Override
        public void clear() {
            super.clear();
            if (listener != null) {
                listener.onQueueChanged();
            }
        }
    };

    static {
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor(
                CpuConfig.corePoolSize
                ,
                CpuConfig.maxPoolSize
                ,
                60,
                TimeUnit.SECONDS,
                workQueue,
                threadFactory()
        );
        // Core threads also time out, so after 60 idle seconds the pool can drop to no threads,
        // and new ones are created on demand.
        threadPoolExecutor.allowCoreThreadTimeOut(true);
        executor = threadPoolExecutor;
    }

    interface QueueListener {
        void onQueueChanged();
    }
}
