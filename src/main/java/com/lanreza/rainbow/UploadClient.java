/*
 * Process-wide client that binds to UploadFileService and passes its callbacks on to registered
 * UploadListeners on the main thread. getUploadService starts a bind when no binder is held and
 * returns the current binder, which stays null until onServiceConnected arrives. So a call made
 * before the connection gets nothing back: addUploadTask returns "" and deleteUploadTask queues
 * the removal. On connect the client registers its IUploadFileCallback stub, replays the queued
 * removals and reports connected; on disconnect it clears the binder and reports disconnected.
 * destroy unregisters the stub, unbinds and drops the singleton, so the next getInstance builds a
 * fresh client.
 */
package com.lanreza.rainbow;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lanreza.rainbow.bean.IUploadFileCallback;
import com.lanreza.rainbow.bean.UploadFileService2;
import com.lanreza.rainbow.bean.UploadMasterInfo;
import com.lanreza.rainbow.service.UploadFileService;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传服务调用客户端
 */
public class UploadClient extends ListenerList<UploadListener> {

    /**
     * Prefix added to every debug line written by log.
     */
    static String TAG = "RainbowUploadClient";

    /**
     * volatile lets the unlocked first null check in getInstance see a fully built instance.
     */
    private static volatile UploadClient instance;

    public static UploadClient getInstance() {
        if (instance == null) {
            synchronized (UploadClient.class) {
                if (instance == null) {
                    instance = new UploadClient();
                }
            }
        }
        return instance;
    }

    /**
     * trigger service binding
     */
    public static void connect() {
        // Only starts the bind; the binder arrives later through serviceConnection.
        UploadClient.getInstance().getUploadService();
    }

    /**
     * 在应用的退出期调用，清理上传资源。
     */
    public static void destroy() {
        log("destroy");
        UploadClient.getInstance().unregisterCallback();
        UploadClient.getInstance().disconnectService();
        instance = null;
    }

    /**
     * Stub the service calls on binder threads. Each event is logged on the calling thread and
     * reposted to the main thread through UploadSdk.post before any listener sees it.
     */
    IUploadFileCallback.Stub callback = new IUploadFileCallback.Stub() {

        @Override
        public void onUploadFailed(final UploadMasterInfo taskInfo, final String exception) {
            UploadSdk.post(() -> notifyUploadFailed(taskInfo, exception));
            log("onUploadFailed   taskInfo:" + taskInfo.id);
        }

        private void notifyUploadFailed(UploadMasterInfo taskInfo, String exception) {
            for (UploadListener l : items) {
                l.onUploadFailed(taskInfo, exception);
            }
        }

        @Override
        public void onUploadStopped(final UploadMasterInfo taskInfo) {

            UploadSdk.post(() -> notifyUploadStopped(taskInfo));

            log("onUploadStopped   taskInfo:" + taskInfo.id);
        }

        private void notifyUploadStopped(UploadMasterInfo taskInfo) {
            for (UploadListener l : items) {
                l.onUploadStopped(taskInfo);
            }
        }

        @Override
        public void onUploadProgress(final UploadMasterInfo taskInfo, final long uploadedSize,
                                     final long totalSize) {

            // Progress is the only event passed on without a log line.
            UploadSdk.post(() -> notifyUploadProgress(taskInfo, uploadedSize, totalSize));
        }

        private void notifyUploadProgress(UploadMasterInfo taskInfo, long uploadedSize, long totalSize) {
            for (UploadListener l : items) {
                l.onUploadProgress(taskInfo, uploadedSize, totalSize);
            }
        }

        @Override
        public void onUploadStart(final UploadMasterInfo taskInfo) {

            UploadSdk.post(() -> notifyUploadStarted(taskInfo));

            log("onUploadStart   taskInfo:" + taskInfo.id);
        }

        private void notifyUploadStarted(UploadMasterInfo taskInfo) {
            for (UploadListener l : items) {
                l.onUploadStarted(taskInfo);
            }
        }

        @Override
        public void onUploadSuccess(final UploadMasterInfo taskInfo, final String result) {

            UploadSdk.post(() -> notifyUploadCompleted(taskInfo, result));

            log("onUploadSuccess taskInfo:" + taskInfo.id + ",result: " + result);
        }

        private void notifyUploadCompleted(UploadMasterInfo taskInfo, String result) {
            for (UploadListener l : items) {
                l.onUploadCompleted(taskInfo, result);
            }
        }
    };

    /**
     * Binder proxy, set in onServiceConnected and cleared on disconnect or when binding throws.
     */
    private UploadFileService2 uploadService;

    private void connectService() {
        // Binds only while no binder is held; BIND_AUTO_CREATE starts the service if it is not
        // running.
        if (uploadService == null) {
            try {
                EventTracker.trackEvent("connectService");
                Intent intent = new Intent(UploadSdk.getInstance().getContext(), UploadFileService.class);
                UploadSdk.getInstance().getContext().bindService(intent, serviceConnection,
                        Context.BIND_AUTO_CREATE);
            } catch (Throwable t) {
                t.printStackTrace();
                // On failure the connection is unbound and the cause is reported as
                // "connectService_exp" before the binder is cleared.
                disconnectService();
                EventTracker.trackFailed("connectService_exp", t.toString());
                uploadService = null;
            }
        }
    }

    private void disconnectService() {
        try {
            // unbindService throws for a connection that was never bound; the catch absorbs this
            // so destroy can still finish.
            UploadSdk.getInstance().getContext().unbindService(serviceConnection);
            EventTracker.trackEvent("unConnectService");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public void unregisterCallback() {
        try {
            // When no binder is held, getUploadService returns null and the resulting exception is
            // caught and printed.
            UploadClient.getInstance().getUploadService()
                    .unregisterListener(callback);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Filled by deleteUploadTask while unbound and emptied after the replay in onServiceConnected.
     */
    private List<PendingTask> pendingTasks = new ArrayList<>();

    private UploadFileService2 getUploadService() {
        log("getUploadService");
        if (uploadService == null) {
            connectService();
        }
        return uploadService;
    }

    /**
     * 添加一个上传任务
     *
     * @param uploadInfo uploadInfo
     */
    public String addUploadTask(UploadMasterInfo uploadInfo) {
        log("addUploadTask");
        try {
            EventTracker.trackTaskEvent("rainbow_client_add_task", uploadInfo);
            // With no binder the task is reported as failed and "" is returned; nothing here
            // retries it once the connection arrives.
            if (getUploadService() == null) {
                EventTracker.trackTaskFailed(uploadInfo, "Client.addUploadTask() failed, getUploadService() == null");
                return "";
            }
            // normalize replaces null maps with empty ones before the task crosses the binder; the
            // returned string is whatever createTask gives.
            return getUploadService().createTask(UploadInfoMapper.normalize(uploadInfo));
        } catch (Throwable e) {
            // Any exception, including a remote failure, is reported with the task id, and the
            // method ends with "".
            EventTracker.trackTaskFailed(uploadInfo, "Client.addUploadTask() catch exp, " + e.toString());
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 删除一个还未完成的任务，服务未连接时先暂存，连接后再提交
     *
     * @param uploadInfo 上传 task
     */
    public boolean deleteUploadTask(UploadMasterInfo uploadInfo, boolean deleteFiles) {
        log(" removeUploadTask");
        try {
            // While unbound, the removal is queued with its deleteFiles flag and false is returned.
            // onServiceConnected replays it later.
            if (getUploadService() == null) {
                PendingTask task = new PendingTask();
                task.info = uploadInfo;
                task.deleteFiles = deleteFiles;
                pendingTasks.add(task);
                return false;
            } else {
                // A removal is sent to the service through updateTask, along with the deleteFiles
                // flag.
                return getUploadService().updateTask(UploadInfoMapper.normalize(uploadInfo), deleteFiles);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {

        /*
         * @see android.content.ServiceConnection#onServiceConnected(android.content.ComponentName,
         * android.os.IBinder)
         */
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            log("onServiceConnected");

            // asInterface wraps the IBinder as a UploadFileService2, returning the local object in
            // the same process and a proxy otherwise.
            uploadService = UploadFileService2.Stub.asInterface(service);

            EventTracker.trackEvent("upload_service_connected");

            if (uploadService != null) {
                try {
                    // Register before replaying pending tasks, so events triggered by those
                    // removals reach this client.
                    uploadService.registerListener(callback);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Replay queued removals in the order they were added. One failing removal does not
                // stop the rest, and the queue is cleared afterwards.
                for (int i = 0; i < pendingTasks.size(); i++) {
                    PendingTask task = pendingTasks.get(i);
                    try {
                        // getUploadService returns the binder just set here, so no new bind starts
                        // during the replay.
                        getUploadService().updateTask(UploadInfoMapper.normalize(task.info), task.deleteFiles);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                pendingTasks.clear();

                // Posted after the replay calls return, so listeners learn of the connection only
                // once the queued removals have been sent.
                UploadSdk.post(new Runnable() {
                    @Override
                    public void run() {
                        for (UploadListener l : items) {
                            l.onConnectionChanged(true);
                        }
                    }
                });
            } else {
                // asInterface returned null, as it does for a null IBinder; no listener is told
                // and the binder stays null.
                EventTracker.trackFailed("upload_service_connected_fail", "mService == null");
            }

        }

        /*
         * @see android.content.ServiceConnection#onServiceDisconnected(android.content.ComponentName)
         */
        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Listeners are notified on the main thread from this instance's list. The binding and
            // the singleton are kept, so onServiceConnected registers again when the service restarts.
            UploadSdk.post(new Runnable() {
                @Override
                public void run() {
                    for (UploadListener l : items) {
                        l.onConnectionChanged(false);
                    }
                }
            });
            // From here on getUploadService sees null and starts a new bind on its next call.
            uploadService = null;
        }

    };

    /**
     * A removal requested while unbound, holding the task and the deleteFiles flag passed to
     * deleteUploadTask.
     */
    private class PendingTask {
        /**
         * Stored as given and normalized only when replayed.
         */
        UploadMasterInfo info;
        boolean deleteFiles;
    }

    static void log(String str) {
        // Writes through the base Logger under the "UploadV1" tag, with TAG prepended.
        com.elverix.base.log.Logger.logDebug("UploadV1", TAG + " " + str);
    }
}
