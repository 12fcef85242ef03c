/*
 * Keeps the app-wide registry of upload jobs and hands them to a single UploadEngine.
 * startUpload() gives a new job an id from its clientInfos workspace and registers it by id,
 * replacing any entry with the same id. It then wraps the caller's callback and queues the job on
 * the engine. The wrapper sets the job's state before forwarding each event. This class also
 * notifies the SDK-wide UploadTaskCallback, when one is set, of adds, starts, completions,
 * failures, pauses and deletes.
 */
package com.lanreza.rainbow.upload;

import android.text.TextUtils;
import android.util.Log;

import com.lanreza.rainbow.UploadSdk;
import com.lanreza.rainbow.UploadTaskCallback;
import com.lanreza.rainbow.bean.UploadMasterInfo;
import com.lanreza.rainbow.bean.UploadSlaverInfo;
import com.elverix.base.log.Logger;
import com.elverix.base.util.FileUtils2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UploadManager {
    private static volatile UploadManager instance;

    private UploadEngine engine;
    private List<UploadMasterInfo> tasks;

    private UploadManager() {
        engine = new UploadEngine();
        tasks = new ArrayList<>();
    }

    /**
     * Double-checked lazy creation; the volatile field makes the fully built instance visible to
     * threads that skip the lock.
     */
    public static UploadManager getInstance() {
        if (instance == null) {
            synchronized (UploadManager.class) {
                if (instance == null) {
                    instance = new UploadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Number of 524288-byte chunks needed, rounded up and never less than 1. Example: 1200000
     * bytes is 2 full chunks (1048576) plus a remainder, so 3; exactly 1048576 gives 2; 0 or any
     * size up to 524288 gives 1.
     */
    public static int computeChunkCount(long fileSize) {
        int count = 1;

        if (fileSize > 524288L) {
            count = (int) (fileSize / 524288L);
            if (fileSize % 524288L != 0) {
                count++;
            }
        } else {
            count = 1;
        }

        return count;
    }

    public List<UploadMasterInfo> getTasks() {
        // Returns a copy made under the lock, so callers can iterate it while jobs are added or
        // removed.
        List<UploadMasterInfo> tasksTmp = new ArrayList<>();
        synchronized (tasks) {
            tasksTmp.addAll(tasks);
        }
        return tasksTmp;
    }

    public synchronized String startUpload(UploadMasterInfo taskInfo, UploadEngine.UploadCallback callerCallback) {
        boolean isRetry = false;
        // A job without an id is new and takes its id from the workspace in clientInfos; a job
        // that already has an id is treated as a retry and has taskRetryTimes raised.
        if (TextUtils.isEmpty(taskInfo.id)) {
            taskInfo.id = readWorkspace(taskInfo);
        } else {
            isRetry = true;
        }

        UploadMasterInfo queueInfo = registerTask(taskInfo);
        UploadEngine.UploadCallback callback = wrapCallback(callerCallback);

        log("addUploadTask isRetry=" + isRetry + ", id =" + queueInfo.id);
        if (isRetry) {
            queueInfo.taskRetryTimes++;
        }

        // A job already in state 3 gets no started notice, because the engine completes it without
        // uploading.
        if (queueInfo.state != 3) {
            UploadTaskCallback taskCallback = UploadSdk.getInstance().getTaskCallback();
            if (taskCallback != null) {
                taskCallback.onTaskStarted(queueInfo);
            }
        }

        // If a job with this id is still running or queued, the engine ignores this call, even
        // though the registry already holds the new object.
        engine.addTask(queueInfo, callback);
        return queueInfo.id;
    }

    /**
     * Stops the worker without waiting for it. The stop notice is sent even when no registered job
     * matches, and in that case the passed object is reported.
     */
    public void pauseTask(UploadMasterInfo task) {
        if (task == null) {
            return;
        }

        UploadMasterInfo queueInfo = null;
        synchronized (tasks) {
            for (UploadMasterInfo item : tasks) {
                if (item.id.equals(task.id)) {
                    queueInfo = item;
                    break;
                }
            }

            if (queueInfo != null) {
                engine.stopTask(queueInfo, false);
                task = queueInfo;
            }
        }

        UploadTaskCallback taskCallback = UploadSdk.getInstance().getTaskCallback();
        if (taskCallback != null) {
            taskCallback.onTaskStopped(task);
        }
    }

    /**
     * Stops a registered job with syn true, then removes both the registered object and the passed
     * one from the registry. The files listed in the passed object's uploadFiles are deleted only
     * when deleteFiles is true, and onTaskDeleted fires only in that case.
     */
    public void deleteTask(UploadMasterInfo task, boolean deleteFiles) {
        if (task == null) {
            return;
        }

        Log.i("UploadSDK", "deleteUploadTask task:" + task);

        UploadMasterInfo queueInfo = null;
        synchronized (tasks) {
            for (UploadMasterInfo item : tasks) {
                if (item.id.equals(task.id)) {
                    queueInfo = item;
                    break;
                }
            }
        }

        if (queueInfo != null) {
            engine.stopTask(queueInfo, true);
        } else {
            queueInfo = task;
        }

        synchronized (tasks) {
            tasks.remove(queueInfo);
            tasks.remove(task);
        }

        if (deleteFiles) {
            if (task.uploadFiles != null) {
                for (Map.Entry<String, UploadSlaverInfo> entry : task.uploadFiles.entrySet()) {
                    UploadSlaverInfo file = entry.getValue();
                    FileUtils2.deleteRecursively(new File(file.filePath));
                }

                UploadTaskCallback taskCallback = UploadSdk.getInstance().getTaskCallback();
                if (taskCallback != null) {
                    taskCallback.onTaskDeleted(queueInfo);
                }
            }
        }
    }

    private UploadEngine.UploadCallback wrapCallback(UploadEngine.UploadCallback callerCallback) {
        UploadEngine.UploadCallback internalCallback = new UploadEngine.UploadCallback() {
            @Override
            public void onProgress(UploadMasterInfo task, long total, long current) {
                if (callerCallback != null) {
                    callerCallback.onProgress(task, total, current);
                }
            }

            @Override
            public void onSuccess(UploadMasterInfo task, String data) {
                // The state is set before forwarding each event: 3 for success, 2 for started, 4
                // for failure, 5 for stopped.
                int oldState = task.state;

                task.state = 3;
                if (callerCallback != null) {
                    callerCallback.onSuccess(task, data);
                }

                Log.i("UploadSDK", "onUploadSuccess preState:" + oldState + ", task:" + task);

                // oldState lets a job that was already in state 3 reach the caller's onSuccess
                // without firing onUploadCompleted a second time; an example is a job the engine
                // completes without uploading.
                if (oldState != 3) {
                    UploadTaskCallback taskCallback = UploadSdk.getInstance().getTaskCallback();
                    if (taskCallback != null) {
                        taskCallback.onUploadCompleted(task);
                    }
                }
            }

            @Override
            public void onStarted(UploadMasterInfo task) {
                task.state = 2;
                if (callerCallback != null) {
                    callerCallback.onStarted(task);
                }
            }

            @Override
            public void onFailure(UploadMasterInfo task, String data) {
                task.state = 4;
                if (callerCallback != null) {
                    callerCallback.onFailure(task, data);
                }

                // Failures reach both the caller and the SDK-wide callback, whereas stops reach
                // only the caller.
                UploadTaskCallback taskCallback = UploadSdk.getInstance().getTaskCallback();
                if (taskCallback != null) {
                    taskCallback.onUploadFailed(task, data);
                }
            }

            @Override
            public void onStopped(UploadMasterInfo task) {
                task.state = 5;

                if (callerCallback != null) {
                    callerCallback.onStopped(task);
                }
            }
        };

        return internalCallback;
    }

    /**
     * Replaces an entry with the same id by the new object, so later lookups return it. The loop
     * breaks right after changing the list, so the iterator is not advanced after the change. Only
     * a job with an unseen id triggers onTaskAdded.
     */
    private UploadMasterInfo registerTask(UploadMasterInfo taskInfo) {
        UploadMasterInfo queueInfo = null;
        synchronized (tasks) {
            for (UploadMasterInfo item : tasks) {
                if (item.id.equals(taskInfo.id)) {
                    tasks.remove(item);
                    tasks.add(taskInfo);
                    queueInfo = taskInfo;
                    break;
                }
            }

            if (queueInfo == null) {
                tasks.add(taskInfo);
                queueInfo = taskInfo;

                UploadTaskCallback taskCallback = UploadSdk.getInstance().getTaskCallback();
                if (taskCallback != null) {
                    taskCallback.onTaskAdded(taskInfo);
                }
            }
        }

        return queueInfo;
    }

    /**
     * Returns the workspace string from clientInfos, or an empty string when the key is missing or
     * clientInfos cannot be parsed; parse errors are only logged.
     */
    private String readWorkspace(UploadMasterInfo taskInfo) {
        String workspace = "";
        try {
            JSONObject json = new JSONObject(taskInfo.clientInfos);
            if (json.has("workspace")) {
                workspace = json.getString("workspace");
            }
        } catch (Exception e) {
            Log.e("UploadV1", "info:" + taskInfo.clientInfos);
            log(e.getMessage());
        }

        return workspace;
    }

    static void log(String msg) {
        Logger.logDebug("UploadV1", "UploadManager " + msg);
    }
}
