/*
 * Runs upload jobs from a FIFO queue, with at most maxRunningTasks of them active at once. Each
 * active job runs as an UploadMaster on a shared executor with threadCount as its concurrency.
 * addTask() drops a job whose id is already running or queued; otherwise it appends the job and
 * calls schedule(), which moves at most one queued entry into the running list. A job already in
 * state 3 is finished at once through completeTask() instead of being uploaded. When a job
 * succeeds, fails, stops or is completed, its entries leave runningTasks and runningWorkers, and
 * schedule() runs again to start the next job.
 */
package com.lanreza.rainbow.upload;

import com.lanreza.rainbow.EventTracker;
import com.lanreza.rainbow.bean.UploadMasterInfo;
import com.elverix.base.log.Logger;
import com.elverix.base.thread.ThreadUtils;
import com.elverix.base.thread.TimedRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("Duplicates")
public class UploadEngine {
    public interface UploadCallback {
        void onProgress(UploadMasterInfo task, long total, long current);

        void onSuccess(UploadMasterInfo task, String data);

        void onStarted(UploadMasterInfo task);

        void onFailure(UploadMasterInfo task, String data);

        void onStopped(UploadMasterInfo task);
    }

    private int maxRunningTasks;
    private Executor executor;
    private int threadCount;

    /**
     * runningTasks holds the occupied slots and is matched by id in isRunning(); runningWorkers
     * maps a job to its worker so stopTask() can reach it. Each collection is guarded by its own
     * monitor, and schedule() takes the runningTasks lock before the pendingQueue lock.
     */
    private final List<UploadMasterInfo> runningTasks;
    private final Queue<TaskEntry> pendingQueue;
    private final Map<UploadMasterInfo, UploadMaster> runningWorkers;

    private class TaskEntry {
        UploadMasterInfo task;
        UploadCallback callback;
    }

    public UploadEngine() {
        // With 1 slot, jobs run one at a time; threadCount is the concurrency handed to each
        // UploadMaster.
        maxRunningTasks = 1;
        threadCount = 4;

        executor = ThreadUtils.newDefaultExecutor("UploadEngine");

        runningTasks = new ArrayList<>();
        pendingQueue = new LinkedList<>();
        runningWorkers = new HashMap<>();
    }

    public void addTask(UploadMasterInfo task, UploadCallback callback) {
        // Duplicates are matched by id; a duplicate is only logged, and its callback is not used.
        if (isRunning(task) || isQueued(task)) {
            log("addUploadTask task:" + task.id);
            return;
        }

        EventTracker.trackTaskEvent("rainbow_engine_add_upload_task", task);

        synchronized (pendingQueue) {
            TaskEntry entry = new TaskEntry();
            entry.task = task;
            entry.callback = callback;
            pendingQueue.add(entry);
        }

        schedule();
    }

    /**
     * A job with no entry in runningWorkers, such as one still queued, is left untouched; syn is
     * passed on to the worker's stop.
     */
    public void stopTask(UploadMasterInfo task, boolean syn) {
        log("stopUploadTask task:" + task.id);
        UploadMaster worker = null;
        synchronized (runningWorkers) {
            worker = runningWorkers.get(task);
        }

        if (worker != null) {
            worker.stop(syn);
        }
    }

    private boolean isQueued(UploadMasterInfo task) {
        synchronized (pendingQueue) {
            for (int i = 0; i < pendingQueue.size(); i++) {
                // The cast holds because the constructor creates the queue as a LinkedList.
                LinkedList<TaskEntry> l = (LinkedList) pendingQueue;
                if (l.get(i).task.id.equals(task.id)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isRunning(UploadMasterInfo task) {
        synchronized (runningTasks) {
            for (int i = 0; i < runningTasks.size(); i++) {
                if (runningTasks.get(i).id.equals(task.id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The slot check and the poll happen under the runningTasks lock, so two concurrent calls
     * cannot both fill the last slot. Each call starts at most one job, and job completion calls
     * it again to take the next.
     */
    private void schedule() {
        TaskEntry entry;
        synchronized (runningTasks) {
            if (runningTasks.size() >= maxRunningTasks) {
                return;
            }

            synchronized (pendingQueue) {
                entry = pendingQueue.poll();
            }

            if (entry == null) {
                return;
            }

            runningTasks.add(entry.task);
        }

        // A job already marked done (state 3) is not uploaded again; completeTask() reports it and
        // frees its slot.
        if (entry.task.state == 3) {
            log("runIfHasUploadTask engine add already success taskk:" + entry.task.id);
            TimedRunnable timedRunnable = new TimedRunnable(() -> completeTask(entry),
                    "UploadEngine:runIfHasUploadTask()1");
            executor.execute(timedRunnable);
        } else {
            // The worker is handed to the executor, then registered in runningWorkers, which is
            // where stopTask() looks it up.
            UploadMaster worker = createWorker(entry.task, entry.callback);
            TimedRunnable timedRunnable = new TimedRunnable(worker,
                    "UploadEngine:runIfHasUploadTask()2");
            executor.execute(timedRunnable);

            synchronized (runningWorkers) {
                runningWorkers.put(entry.task, worker);
            }
        }
    }

    /**
     * Reports a finished job as 100 of 100, then as a success. The data passed is a JSON object
     * based on the logSuccess flag in clientInfos. If the flag is false, it is flipped to true in
     * clientInfos and success is true; if it is already true, success is false; if it is missing,
     * the object stays empty. Example: clientInfos {"logSuccess":false} yields {"success":true},
     * and a second completion of the same job yields {"success":false}.
     */
    private void completeTask(TaskEntry entry) {
        if (entry.callback != null) {
            entry.callback.onProgress(entry.task, 100, 100);
            JSONObject result = new JSONObject();
            try {
                JSONObject json = new JSONObject(entry.task.clientInfos);
                if (json.has("logSuccess")) {
                    Boolean logSuccess = json.getBoolean("logSuccess");
                    if (!logSuccess) {
                        json.put("logSuccess", true);
                        entry.task.clientInfos = json.toString();
                        result.put("success", true);
                    } else {
                        result.put("success", false);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            entry.callback.onSuccess(entry.task, result.toString());

        }

        synchronized (runningTasks) {
            runningTasks.remove(entry.task);
        }

        synchronized (runningWorkers) {
            runningWorkers.remove(entry.task);
        }

        schedule();
    }

    private UploadMaster createWorker(UploadMasterInfo taskInfo, UploadCallback callback) {
        UploadMaster worker = new UploadMaster(taskInfo, executor);
        worker.setConcurrency(threadCount);
        worker.setListener(new UploadMaster.UploadMasterListener() {
            @Override
            public void onProgress(UploadMasterInfo task, long total, long current) {
                if (callback != null) {
                    callback.onProgress(task, total, current);
                }
            }


            // onSuccess and onStopped free the slot and schedule the next job before forwarding,
            // while onFailure forwards first; onTokenReady is forwarded as onStarted.
            @Override
            public void onSuccess(UploadMasterInfo task, String data) {
                synchronized (runningTasks) {
                    runningTasks.remove(task);
                }

                synchronized (runningWorkers) {
                    runningWorkers.remove(task);
                }

                schedule();

                if (callback != null) {
                    callback.onSuccess(task, data);
                }
            }

            @Override
            public void onStopped(UploadMasterInfo task) {
                synchronized (runningTasks) {
                    runningTasks.remove(task);
                }

                synchronized (runningWorkers) {
                    runningWorkers.remove(task);
                }

                schedule();

                if (callback != null) {
                    callback.onStopped(task);
                }
            }

            @Override
            public void onFailure(UploadMasterInfo task, String data) {
                if (callback != null) {
                    callback.onFailure(task, data);
                }

                synchronized (runningTasks) {
                    runningTasks.remove(task);
                }

                synchronized (runningWorkers) {
                    runningWorkers.remove(task);
                }

                schedule();
            }

            @Override
            public void onTokenReady(UploadMasterInfo task) {
                if (callback != null) {
                    callback.onStarted(task);
                }
            }
        });
        return worker;
    }


    static void log(String msg) {
        Logger.logDebug("UploadV1", "UploadEngine " + msg);
    }
}
