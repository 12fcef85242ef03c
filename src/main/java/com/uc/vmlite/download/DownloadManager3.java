/*
 * Runs DownloadTask2 downloads on one shared background executor and routes their state changes
 * back to the main thread. addTask numbers a task, records it and submits it. The task later calls
 * onTaskStateChanged, which either schedules a delayed resubmission after a failure or drops a
 * finished task from the list and posts the given callback on the main looper. The single instance
 * is created lazily through getInstance.
 */
package com.uc.vmlite.download;

import android.os.Handler;
import android.os.Looper;

import com.uc.vmlite.utils.ScheduledTaskExecutor;
import com.elverix.base.log.Logger;
import com.elverix.base.thread.ThreadUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class DownloadManager3
{
    private static final int   RETRY_TIME         = 3;
    private static final int   RETRY_DELAY_TIME   = 3000;
    private static final String TAG               = "SimpleDownload";
    /**
     * volatile so the double-checked locking in getInstance sees a fully constructed manager.
     */
    private static volatile DownloadManager3 instance;

    private ExecutorService             executor;
    private List<DownloadTask2> tasks;
    private Handler                     handler;
    private int                         taskIdSeed;
    /**
     * Failure retries per task; an entry is created on the first retry and read again on each
     * later state change.
     */
    private HashMap<DownloadTask2, Integer> retryCounts;

    private DownloadManager3()
    {
        taskIdSeed = 0;
        init();
    }

    private void init()
    {
        executor = ThreadUtils.newDefaultExecutor(TAG);
        tasks = new ArrayList<>();
        handler = new Handler(Looper.getMainLooper());
        retryCounts = new HashMap<>();
    }

    public static DownloadManager3 getInstance()
    {
        if (instance == null)
        {
            synchronized (DownloadManager3.class)
            {
                if (instance == null)
                {
                    instance = new DownloadManager3();
                }
            }
        }
        return instance;
    }

    /**
     * A task id of zero or less gets the next number from taskIdSeed. A larger id moves the seed
     * up so later generated ids stay above it.
     */
    public synchronized int addTask(DownloadTask2 downloadTask)
    {
        if (downloadTask.getTaskId() <= 0)
        {
            taskIdSeed++;
            downloadTask.setTaskId(taskIdSeed);
        }
        else if (downloadTask.getTaskId() > taskIdSeed)
        {
            taskIdSeed = downloadTask.getTaskId();
        }
        // Example: with the seed at 5, a task without an id gets 6; a task carrying 10 lifts the
        // seed, so the next task without an id gets 11.
        tasks.add(downloadTask);
        executor.execute(downloadTask);
        return downloadTask.getTaskId();
    }

    private synchronized void removeTask(DownloadTask2 task)
    {
        tasks.remove(task);
    }

    public synchronized void cancelTask(DownloadTask2 task)
    {
        if (task != null)
        {
            // cancelTask does not take the task out of the tasks list; only onTaskStateChanged
            // removes tasks.
            task.cancel();
            task.removeFiles();
        }
    }

    void onTaskStateChanged(final Runnable stateCallback, final DownloadTask2 task)
    {
        // A task with no entry has not been retried yet, so its count starts from zero.
        Integer retryCount = retryCounts.get(task);
        if (retryCount == null)
        {
            retryCount = 0;
        }
        // Retries only tasks that report isFailed(), at most RETRY_TIME (3) times, each
        // RETRY_DELAY_TIME (3000 ms) later, on the same executor.
        if (task.isFailed() && retryCount < RETRY_TIME)
        {
            logError("download error, retry time:" + retryCount);
            ScheduledTaskExecutor.getInstance().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    executor.execute(task);
                }
            }, RETRY_DELAY_TIME);
            // Trace: the count goes from 0 to 1 to 2 to 3 over three failures; a fourth failure
            // finds 3, skips the retry and falls to the else branch, which reports it.
            retryCount++;
            retryCounts.put(task, retryCount);
        }
        else
        {
            // A task still running stays listed; the callback is posted either way, on the main
            // thread through handler.
            if (!task.isRunning())
            {
                removeTask(task);
            }
            handler.post(stateCallback);
        }
    }

    static void logError(String log)
    {
        Logger.logInfo(TAG, log);
    }
}
