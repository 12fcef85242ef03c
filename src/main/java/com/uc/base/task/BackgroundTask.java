/*
 * Runs a unit of work once, off the main thread by default, and delivers its result on the main
 * thread. execute() hands the task to TaskScheduler, which later calls start(). start runs the
 * pre-execute hook on the calling thread, wraps run() in a FutureTask and either sends it to the
 * pool or posts it to the main looper. Whether the work ends normally, throws or never runs, a
 * result message reaches InternalHandler. There finish calls the callback and post-execute hook
 * only if nothing threw, then marks the task FINISHED.
 */
package com.uc.base.task;

import android.os.Binder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BackgroundTask<Result> implements Runnable {

    /**
     * Set when doInBackground throws; finish then skips the callback and postExecute.
     */
    private final AtomicBoolean failed = new AtomicBoolean();

    /**
     * Set as soon as the callable begins, so done() knows whether the callable already posted the
     * result.
     */
    private final AtomicBoolean invoked = new AtomicBoolean();

    private Status status;

    private InternalHandler internalHandler;

    private FutureTask<Result> future;

    private Result result;

    private Runnable preExecute;

    private Runnable postExecute;

    private boolean runOnMainThread;

    private ResultCallback<Result> callback;

    private Executor executor;

    private int priority;

    public BackgroundTask() {
        status = Status.PENDING;
        internalHandler = null;
        future = null;
        result = null;
        priority = 0;
        this.runOnMainThread = false;
        this.preExecute = null;
        this.postExecute = null;
        this.callback = null;
        // Bound to the main looper, so finish and onProgress run on the main thread whichever
        // thread built the task.
        internalHandler = new InternalHandler();
    }

    public static BackgroundTask fromRunnable(final Runnable runnable) {
        return new BackgroundTask() {
            @Override
            protected Object doInBackground() {
                runnable.run();
                return null;
            }
        };
    }

    public static Builder fromRunnableBuilder(final Runnable runnable) {
        BackgroundTask t = new BackgroundTask() {
            @Override
            protected Object doInBackground() {
                runnable.run();
                return null;
            }
        };

        return new Builder(t);
    }

    public static <T> Builder<T> toBuilder(BackgroundTask<T> t) {
        return new Builder<T>(t);
    }

    public final void execute() {
        TaskScheduler.getInstance().enqueue(this);
    }

    // Runs doInBackground() directly on the worker thread; callbacks are not invoked.
    public final void executeNow() {
        // status is left untouched, so the task can still go through execute() afterwards.
        TaskScheduler.getInstance().postToWorker(this);
    }

    void start() {
        // A task runs at most once: a second start throws IllegalStateException, whether the first
        // run is still going or has finished.
        if (status != Status.PENDING) {
            switch (status) {
                case RUNNING:
                    throw new IllegalStateException("Cannot execute task: the task is already running.");
                case FINISHED:
                    throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");
            }
        }


        status = Status.RUNNING;


        if (preExecute != null) preExecute.run();


        Callable<Result> callable = new Callable<Result>() {
            @Override
            public Result call() {
                invoked.set(true);
                try {
                    // Pool threads are reused, so the priority (0 unless changed) is set on every
                    // run rather than carried over from an earlier task.
                    Process.setThreadPriority(priority);
                    run();
                    Binder.flushPendingCommands();
                } catch (Throwable tr) {
                    failed.set(true);
                    // The throwable is rethrown so the FutureTask records the failure; the finally
                    // block still posts a result so finish runs.
                    throw tr;
                } finally {
                    postResult(result);
                }
                return result;
            }
        };

        future = new FutureTask<Result>(callable) {
            @Override
            protected void done() {
                super.done();

                // Covers a future that completes without its callable running, such as a cancelled
                // one, so finish still runs and the status still reaches FINISHED.
                if (!invoked.get()) {
                    postResult(result);
                }
            }
        };


        if (runOnMainThread) {
            // Here the work runs as a posted message on the main looper and never enters the
            // pool's queue.
            internalHandler.post(future);
        } else {
            if (executor == null) {
                executor = TaskExecutor.executor;
            }

            executor.execute(future);
        }
    }

    private void postResult(Result result) {
        Message message = internalHandler.obtainMessage(1, new TaskMessage(this, result));
        message.sendToTarget();
    }

    private void finish(Result result) {
        if (!failed.get()) {
            if (callback != null) {
                callback.onResult(result);
            }

            if (postExecute != null) {
                postExecute.run();
            }
        }

        // FINISHED is set even after a failure, so the task cannot be started again.
        status = Status.FINISHED;
    }

    protected abstract Result doInBackground();

    @Override
    public final void run() {
        result = doInBackground();
    }


    public enum Status {
        PENDING,
        RUNNING,
        FINISHED,
    }

    protected void onProgress(int progress) {
    }

    private static class TaskMessage<Data> {

        final BackgroundTask task;

        final Data data;

        TaskMessage(BackgroundTask task, Data data) {
            this.task = task;
            this.data = data;
        }
    }

    private static class InternalHandler extends Handler {
        public InternalHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            TaskMessage message = (TaskMessage) msg.obj;
            switch (msg.what) {
                case 1: // Result
                    message.task.finish(message.data);
                    break;
                case 2: // Progress
                    // Progress messages must carry an Integer as their data.
                    message.task.onProgress((Integer) message.data);
                    break;
            }
        }
    }


    public static final class Builder<T> {

        private BackgroundTask<T> task;

        private Builder(BackgroundTask t) {
            this.task = t;
        }

        public Builder onPreExecute(Runnable runnable) {
            task.preExecute = runnable;
            return this;
        }

        public Builder onPostExecute(Runnable runnable) {
            task.postExecute = runnable;
            return this;
        }

        public Builder runOnMainThread(boolean runOnMainThread) {
            task.runOnMainThread = runOnMainThread;
            return this;
        }

        public Builder callback(ResultCallback<T> c) {
            task.callback = c;
            return this;
        }

        /**
         * Returns the very instance being edited; settings take effect only if made before start()
         * runs.
         */
        public BackgroundTask build() {
            return task;
        }

    }
}
