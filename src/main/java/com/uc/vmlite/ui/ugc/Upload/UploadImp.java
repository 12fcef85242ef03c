/*
 * Drives video uploads through a third-party upload SDK and tells registered Upload.Listener
 * objects about start, progress, success, failure and deletion. Most entry calls, the SDK
 * callbacks and network changes post their work onto one single-thread executor, so item state
 * changes, storage writes and UploadTaskManager calls run in submission order. A new item gets a
 * cover and size check, an MD5 and then an SDK task whose returned id becomes the item's id; SDK
 * callbacks look items up in UploadTaskManager by task id. Listener notifications go through
 * AppContext.post, and the state field becomes 2 on start or progress, 3 on success and 4 on
 * failure.
 */
package com.uc.vmlite.ui.ugc.Upload;

import android.text.TextUtils;
import android.util.Log;

import com.lanreza.rainbow.EventTracker;
import com.lanreza.rainbow.UploadClient;
import com.lanreza.rainbow.UploadListener;
import com.lanreza.rainbow.UploadSdk;
import com.lanreza.rainbow.bean.UploadMasterInfo;
import com.uc.base.image.CachePaths;
import com.uc.base.image.ImageUtils;
import com.uc.base.misc.ListenerRegistry;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.ui.ugc.Upload.compose.VideoComposeGlobalListener;
import com.uc.vmlite.ui.ugc.Upload.compose.VideoComposeManager;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.status.upload.CoverUtils;
import com.uc.vmlite.ui.ugc.status.upload.UgcVideoInfo;
import com.uc.vmlite.utils.ViewUtils;
import com.elverix.base.app.AppContext;
import com.elverix.base.network.NetworkFacade;
import com.elverix.base.thread.ThreadUtils;
import com.elverix.base.thread.TimedRunnable;
import com.elverix.base.util.FileUtils2;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import org.json.JSONObject;

class UploadImp {

    /**
     * Single worker thread: every TimedRunnable queued here runs after the ones before it, which
     * orders SDK callbacks against enqueue, upload and delete work.
     */
    private static Executor executor = ThreadUtils.newSingleThreadExecutor("UploadImp");
    /**
     * Shared by every UploadTask built in startUpload and by the notify helpers below; dispatch is
     * always reached through AppContext.post.
     */
    private static ListenerRegistry<Upload.Listener> listeners = new ListenerRegistry<>();

    /**
     * Set once registerSdk has hooked up the SDK listeners; every registerSdk call runs on the
     * executor thread, so the check and the set happen one at a time.
     */
    private static boolean initialized = false;

    /**
     * Only queues registration, so the SDK listeners may not be in place when this returns;
     * prepareAndAdd and deleteLocally call registerSdk again, so their work does not depend on
     * init having run first.
     */
    static void init() {
        executor.execute(new TimedRunnable(UploadImp::registerSdk, "UploadImp:init()"));
    }

    /**
     * A failure while connecting is only logged and never propagates.
     */
    static void connectClient() {
        try {
            UploadClient.connect();
        } catch (Throwable e) {
            logUpload(Log.getStackTraceString(e));
        }
    }

    /**
     * Runs prepareAndAdd on the executor: cover generation, the size check, then the SDK hand-off.
     */
    static void enqueueTask(UgcVideoInfo ugcVideoInfo) {
        TimedRunnable task = new TimedRunnable(() -> addTaskInternal(ugcVideoInfo), "UploadImp:add()");
        executor.execute(task);
    }

    private static void addTaskInternal(UgcVideoInfo ugcVideoInfo) {
        prepareAndAdd(ugcVideoInfo);
    }

    /**
     * Wraps the item in an UploadTask carrying the shared listeners and hands it to
     * UploadTaskManager, which queues it and starts it only when no listed item is in state 2.
     */
    static void uploadTask(UgcVideoInfo ugcVideoInfo) {
        TimedRunnable task = new TimedRunnable(() -> startUpload(ugcVideoInfo), "UploadImp:upload()");
        executor.execute(task);
    }

    private static void startUpload(UgcVideoInfo ugcVideoInfo) {
        logUpload("upload");
        UploadTaskManager.addTask(new UploadTask(ugcVideoInfo, listeners));
    }

    /**
     * Removes every local trace on the executor: the queue entry, both files, the SDK task and the
     * stored record, then tells listeners onFailedDelete.
     */
    static void deleteTask(UgcVideoInfo ugcVideoInfo) {
        TimedRunnable task = new TimedRunnable(() -> deleteInternal(ugcVideoInfo), "UploadImp:delete()");
        executor.execute(task);
    }

    private static void deleteInternal(UgcVideoInfo ugcVideoInfo) {
        deleteLocally(ugcVideoInfo);
    }

    static void addListener(Upload.Listener listener) {
        listeners.register(listener);
    }

    static void removeListener(Upload.Listener listener) {
        listeners.unregister(listener);
    }

    /**
     * Idempotent: the first call routes SDK statistics to UploadStatReporter and record events to
     * UploadLogV1, sets the SDK debug mode and subscribes to network and upload callbacks; later
     * calls return immediately.
     */
    private static void registerSdk() {
        if (initialized) {
            return;
        }
        EventTracker.setListener(new EventTracker.EventListener() {
            @Override
            public void onEvent(String name, Map<String, String> params) {
                UploadStatReporter.reportEvent(name, params);
            }

            @Override
            public void onTaskEvent(String name, UploadMasterInfo masterInfo) {
                UploadLogV1.onSaveRecordRequest(name, masterInfo);
            }

            @Override
            public void onRecordSaved(UploadMasterInfo masterInfo, String response) {
                UploadLogV1.onSaveRecordSuccess(masterInfo, response);
            }

            @Override
            public void onTaskWarning(UploadMasterInfo masterInfo, String event) {
                UploadLogV1.onSaveRecordFail(masterInfo, event);
            }
        });
        UploadSdk.getInstance().setDebugMode(AppConfig.debugMode);
        NetworkFacade.addListener(networkCallback);
        UploadClient.getInstance().addListener(uploadCallback);
        initialized = true;
    }

    private static void prepareAndAdd(UgcVideoInfo ugcVideoInfo) {
        logUpload("_add id:" + ugcVideoInfo.id);
        registerSdk();
        // Items with their own cover skip generation; otherwise a cover is made from the video
        // into coverImagePath before the checks below.
        if (!ugcVideoInfo.selfCoverImage) {
            /*
             * 尝试生成封面。
             */
            CoverUtils.syncGenerateCover(ugcVideoInfo.videoPath, ugcVideoInfo.coverImagePath);
        }

        // Videos not longer than 1024 bytes stop here with a toast, a failure marked through
        // onUploadFailed and a stat, and no SDK task is created.
        if (!FileUtils2.isFileLongerThan(ugcVideoInfo.videoPath, 1024L)) {
            String errorLog = "invalid video size < 1024\nvideoPath=" + ugcVideoInfo.videoId;
            ViewUtils.showToast(errorLog);
            onUploadFailed(ugcVideoInfo, errorLog);
            UploadLogV1.statFileLess1KB("_add");
            return;
        }

        /*
         * 重新检查并生成封面。
         */
        if (ImageUtils.isValidImageFile(ugcVideoInfo.coverImagePath)) {
            uploadInternal(ugcVideoInfo);
        } else {
            // An unreadable cover is deleted and rebuilt; uploadInternal then runs from the
            // buildCover callback with the info it passes back, not directly from here.
            FileUtils2.deletePath(ugcVideoInfo.coverImagePath);
            UploadUtils.buildCover(ugcVideoInfo, 1, info -> uploadInternal(info));
        }
    }

    private static void deleteLocally(UgcVideoInfo ugcVideoInfo) {
        // Dropping the queue entry first means later SDK callbacks for this id find no item and
        // skip their item updates.
        UploadTaskManager.removeTask(ugcVideoInfo.id);
        registerSdk();
        FileUtils2.deleteRecursively(new File(ugcVideoInfo.videoPath));
        FileUtils2.deleteRecursively(new File(ugcVideoInfo.coverImagePath));
        UploadClient.getInstance().deleteUploadTask(UploadUtils.convertUgcVideoInfo2UploadMasterInfo(ugcVideoInfo), true);
        UploadStorage.getInstance().removeUgcVideo(ugcVideoInfo);
        UploadStorage.getInstance().saveUploadInfoToStorage();
        // Listeners hear onFailedDelete only after all the cleanup above has finished.
        AppContext.post(() -> notifyFailedDelete(ugcVideoInfo));
    }

    private static void notifyFailedDelete(UgcVideoInfo ugcVideoInfo) {
        listeners.dispatch(l -> dispatchFailedDelete(ugcVideoInfo, l));
    }

    private static void dispatchFailedDelete(UgcVideoInfo ugcVideoInfo, Upload.Listener listener) {
        listener.onFailedDelete(ugcVideoInfo);
    }

    /**
     * Runs on the executor once a valid cover exists; the MD5 is computed before the item is
     * converted and submitted to the SDK.
     */
    private static void uploadInternal(UgcVideoInfo ugcVideoInfo) {
        logUpload("uploadInternal id:" + ugcVideoInfo.id);

        UploadStatReporter.reportAddInternal(ugcVideoInfo);

        // 计算md5。
        UploadUtils.calculateMD5(ugcVideoInfo);

        /*
         * 提交给三方SDK上传。
         */
        UploadClient.getInstance().addListener(uploadCallback);
        UploadMasterInfo uploadMasterInfo = UploadUtils.convertUgcVideoInfo2UploadMasterInfo(ugcVideoInfo);
        // A non-empty id from the SDK replaces the item's local id. Only the path where storage
        // did not already hold the item and accepted it logs an add request; the other path adds
        // and saves again without that log. An empty id leaves the item's id unchanged and only
        // logs the failure.
        String gid = UploadClient.getInstance().addUploadTask(uploadMasterInfo);
        if (!TextUtils.isEmpty(gid)) {
            ugcVideoInfo.id = gid;
            if (!UploadStorage.getInstance().containsUgcVideo(ugcVideoInfo)
                    && UploadStorage.getInstance().addUgcVideo(ugcVideoInfo)) {
                // 保存上传项到存储。
                UploadStorage.getInstance().saveUploadInfoToStorage();
                UploadLogV1.uploadInternalAddRequest(ugcVideoInfo);
            } else {
                // 添加上传项到存储
                UploadStorage.getInstance().addUgcVideo(ugcVideoInfo);
                // 保存上传项到存储。
                UploadStorage.getInstance().saveUploadInfoToStorage();
            }
        } else {
            UploadLogV1.uploadInternalAddRequestFailed(ugcVideoInfo);
        }
        // Storage is saved on every path, including when the SDK returned no id.
        UploadStorage.getInstance().saveUploadInfoToStorage();
        UploadLogV1.uploadInternalRequestUpload(ugcVideoInfo);
    }

    /*
     * 第三方上传接口回调。
     */
    private static UploadListener uploadCallback = new UploadListener() {
        // Each SDK callback only logs and re-posts; the handlers run on the executor, so item
        // lookup and state changes follow the same order as the rest of this class.
        @Override
        public void onUploadFailed(UploadMasterInfo task, String error) {
            logUpload("UploadSDK onUploadFailed errorMsg:" + error + "taskInfo:" + task);
            TimedRunnable task2 = new TimedRunnable(() -> handleUploadFailed(task, error), "UploadImp:onUploadFailed()");
            executor.execute(task2);
        }

        private void handleUploadFailed(UploadMasterInfo task, String error) {
            // Items no longer in UploadTaskManager, for example after deleteLocally, are skipped,
            // but the fail stat is still recorded.
            UgcVideoInfo ugcVideoInfo = UploadTaskManager.getUgcVideoInfo(task.id);
            if (ugcVideoInfo != null) {
                UploadImp.onUploadFailed(ugcVideoInfo, error);
            }
            UploadLogV1.statOnUploadImpProcess("fail", task, error);
        }

        @Override
        public void onUploadStopped(UploadMasterInfo task) {
            logUpload("UploadSDK onUploadStopped taskInfo:" + task);
        }

        @Override
        public void onUploadProgress(UploadMasterInfo task, long total, long current) {
            // Fraction done, computed in double before narrowing: 5,000,000 of 20,000,000 bytes
            // gives 0.25.
            float progress = (float) ((double) current / (double) total);
            Runnable task1 = () -> applyProgress(task, progress);
            TimedRunnable task2 = new TimedRunnable(task1, "UploadImp:onUploadProgress()");
            executor.execute(task2);
        }

        private void applyProgress(UploadMasterInfo task, float progress) {
            UgcVideoInfo ugcVideoInfo = UploadTaskManager.getUgcVideoInfo(task.id);
            if (ugcVideoInfo != null) {
                ugcVideoInfo.progress = 1.0f * progress;
                logUpload("UploadSDK onUploadProgress progress:" + ugcVideoInfo.progress);
                // A progress report also marks the item as uploading (state 2), which keeps
                // UploadTaskManager from starting another task.
                ugcVideoInfo.state = 2;
                AppContext.post(() -> notifyProgress(ugcVideoInfo));
            }
        }

        private void notifyProgress(UgcVideoInfo ugcVideoInfo) {
            listeners.dispatch(l -> dispatchProgress(ugcVideoInfo, l));
        }

        private void dispatchProgress(UgcVideoInfo ugcVideoInfo, Upload.Listener listener) {
            listener.onProgress(ugcVideoInfo);
        }

        @Override
        public void onUploadStarted(UploadMasterInfo taskInfo) {
            logUpload("UploadSDK onUploadStart taskInfo:" + taskInfo.id);
            TimedRunnable task = new TimedRunnable(() -> handleUploadStart(taskInfo), "UploadImp:onUploadStart()");
            executor.execute(task);
        }

        // Stores the SDK's upload URL and task token on the item and saves them, then starts the
        // background cover darkness check.
        private void handleUploadStart(UploadMasterInfo taskInfo) {
            UgcVideoInfo ugcVideoInfo = UploadTaskManager.getUgcVideoInfo(taskInfo.id);
            if (ugcVideoInfo != null) {
                ugcVideoInfo.uploadUrl = taskInfo.uploadUrl;
                ugcVideoInfo.taskToken = taskInfo.taskToken;
                ugcVideoInfo.state = 2;
                UploadStorage.getInstance().saveUploadInfoToStorage();
                BlackCheck.check(ugcVideoInfo);
            }
            UploadLogV1.statOnUploadImpProcess("start", taskInfo, "");
        }

        @Override
        public void onUploadCompleted(UploadMasterInfo taskInfo, String json) {
            TimedRunnable task = new TimedRunnable(() -> handleActionResult(taskInfo, json), "UploadImp:onUploadActionResult()");
            executor.execute(task);
        }

        // The completion JSON decides the outcome: a true success flag hands result to
        // onUploadSuccess as the video JSON, anything else passes result on as the error text, and
        // a parse exception fails the item with its stack trace. The success stat below is
        // recorded even when the item is unknown or the body reports failure.
        private void handleActionResult(UploadMasterInfo taskInfo, String json) {
            UgcVideoInfo ugcVideoInfo = UploadTaskManager.getUgcVideoInfo(taskInfo.id);
            if (ugcVideoInfo != null) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    boolean success = jsonObject.optBoolean("success");
                    String result = jsonObject.optString("result");
                    logUpload("UploadSDK onUploadSuccess taskInfo:" + taskInfo + ",success:" + success);
                    if (success) {
                        UploadImp.onUploadSuccess(ugcVideoInfo, result);
                    } else {
                        UploadImp.onUploadFailed(ugcVideoInfo, result);
                    }
                } catch (Exception e) {
                    logUpload("UploadSDK onUploadSuccess error" + e.getMessage());
                    UploadImp.onUploadFailed(ugcVideoInfo, Log.getStackTraceString(e));
                }
            }
            UploadLogV1.statOnUploadImpProcess("success", taskInfo, "");
        }

        @Override
        public void onConnectionChanged(boolean isServiceConnected) {
            // Only a made connection retries: a lost one leaves the items until the service is back.
            if (!isServiceConnected) {
                return;
            }
            logUpload("UploadSDK onUploadServiceConnected");
            TimedRunnable task = new TimedRunnable(() -> retryUnfinished(), "UploadImp:onUploadServiceConnected()");
            executor.execute(task);
        }

        // Every stored item not finished (state 3) is marked failed (state 4) and resubmitted
        // through uploadTask, so it passes UploadTaskManager's checks again.
        private void retryUnfinished() {
            List<UgcVideoInfo> ugcVideoInfoList = UploadStorage.getInstance().getUploadingList();
            for (int index = 0; index < ugcVideoInfoList.size(); index++) {
                UgcVideoInfo ugcVideoInfo = ugcVideoInfoList.get(index);
                if (ugcVideoInfo.state != 3) {
                    ugcVideoInfo.state = 4;
                    uploadTask(ugcVideoInfo);
                }
            }
        }
    };

    /*
     * 网络变化回调。
     */
    private static NetworkFacade.NetworkListener networkCallback = new NetworkFacade.NetworkListener() {
        @Override
        public void onNetworkTypeChanged(int networkType) {
            // Every network type change, whatever the new type, queues resumeUploads on the
            // executor.
            super.onNetworkTypeChanged(networkType);
            UploadImp.onConnectChange(networkType);
        }
    };

    /*
     * 处理上传成功结果并通知Listeners。
     */
    private static void onUploadSuccess(UgcVideoInfo ugcVideoInfo, String resultJson) {
        // Runs on the executor. State 3 is set first, so countRunning no longer counts this item
        // when executePending runs at the end.
        ugcVideoInfo.state = 3;
        UGCVideo ugcVideo = null;
        String gid = "";
        // With an empty result no UGCVideo is parsed, listeners get no onSuccess, and gid stays
        // empty, so the cache copy is named .vcache.
        if (!TextUtils.isEmpty(resultJson)) {
            ugcVideo = UploadUtils.parseUGCVideo(resultJson);
            ugcVideo.setShareChannel("UGCVideoFeed");
            gid = ugcVideo.getId();
            final UGCVideo ugcVideo1 = ugcVideo;
            AppContext.post(() -> notifySuccess(ugcVideoInfo, ugcVideo1));
        }

        /*
         * 删除已经完成的上传项。
         */
        UploadStorage.getInstance().removeUgcVideo(ugcVideoInfo);

        /*
         * 更新上传项存储。
         */
        UploadStorage.getInstance().saveUploadInfoToStorage();

        /*
         * 删除封面。
         */
        FileUtils2.deleteFile(ugcVideoInfo.coverImagePath);

        /*
         * 缓存上传的视频。
         */
        File srcVideo = new File(ugcVideoInfo.srcVideoPath);
        File uploadVideo = new File(ugcVideoInfo.videoPath);
        File cacheDir = new File(CachePaths.getUgcCacheDir());
        // The cache copy is named by the id parsed from the result, for example abc.vcache for id
        // abc.
        File cacheVideo = new File(cacheDir, gid + ".vcache");
        // The copy has to happen before the upload file is deleted below.
        FileUtils2.copyFile(uploadVideo, cacheVideo);
        /*
         * 删除上传视频文件和原始视频文件。
         */
        FileUtils2.deleteFile(srcVideo);
        FileUtils2.deleteRecursively(uploadVideo);

        /*
         * 移除上传任务并继续执行队列。
         */
        UploadTaskManager.removeTask(ugcVideoInfo.id);
        // Removing this task and then calling executePending lets the next executable task start.
        UploadTaskManager.executePending();
    }

    private static void notifySuccess(UgcVideoInfo ugcVideoInfo, UGCVideo ugcVideo1) {
        listeners.dispatch(l -> dispatchSuccess(ugcVideoInfo, ugcVideo1, l));
    }

    private static void dispatchSuccess(UgcVideoInfo ugcVideoInfo, UGCVideo ugcVideo1, Upload.Listener listener) {
        listener.onSuccess(ugcVideoInfo, ugcVideo1);
    }

    /*
     * 标记上传失败并通知Listeners。
     */
    static void onUploadFailed(UgcVideoInfo ugcVideoInfo, String errorMessage) {
        // Called from the SDK handlers, the size check in prepareAndAdd and result parsing; the
        // marking itself is queued on the executor, so it runs after work already queued.
        logUpload("onUploadFailedInternal:" + errorMessage);
        TimedRunnable task2 = new TimedRunnable(() -> markFailed(ugcVideoInfo), "UploadImp:onUploadFailedInternal()");
        executor.execute(task2);
    }

    private static void markFailed(UgcVideoInfo ugcVideoInfo) {
        // State 4 is what resumeUploads looks for, so a failed item is retried on the next network
        // change with taskRetryTimes raised.
        ugcVideoInfo.state = 4;
        UploadStorage.getInstance().saveUploadInfoToStorage();

        // The failed task leaves the queue, and the next executable one may start before listeners
        // hear onFailed.
        UploadTaskManager.removeTask(ugcVideoInfo.id);
        UploadTaskManager.executePending();

        AppContext.post(() -> notifyFailedInternal(ugcVideoInfo));
    }

    private static void dispatchFailed(UgcVideoInfo ugcVideoInfo, Upload.Listener listener) {
        listener.onFailed(ugcVideoInfo);
    }

    private static void notifyFailedInternal(UgcVideoInfo ugcVideoInfo) {
        listeners.dispatch(l -> dispatchFailed(ugcVideoInfo, l));
    }

    private static void onConnectChange(int networkType) {
        logUpload("onConnectChange networkType=" + networkType);
        TimedRunnable task = new TimedRunnable(() -> resumeUploads(), "UploadImp:onConnectChange()");
        executor.execute(task);
    }

    /**
     * Storage is saved after the loop so the raised taskRetryTimes values persist; each
     * resubmission goes through uploadTask and so runs later on the same executor.
     */
    private static void resumeUploads() {
        List<UgcVideoInfo> ugcVideoInfos = UploadStorage.getInstance().getUploadingList();
        logUpload("initUgcVideoList ugcVideoInfos=" + ugcVideoInfos);

        for (int index = 0; index < ugcVideoInfos.size(); index++) {
            UgcVideoInfo ugcVideoInfo = ugcVideoInfos.get(index);

            // 失败的才需要继续重试
            if (ugcVideoInfo.state == 4) {
                ugcVideoInfo.taskRetryTimes++;
                UploadImp.uploadTask(ugcVideoInfo);
            }
        }
        UploadStorage.getInstance().saveUploadInfoToStorage();
    }

    private static void logUpload(String message) {
        UploadUtils.log("UploadImp " + message);
    }

    /**
     * Forwards to VideoComposeManager; these listeners are separate from the Upload.Listener
     * registry above.
     */
    public static void addComposeListener(VideoComposeGlobalListener globalListener) {
        VideoComposeManager.addListener(globalListener);
    }

    public static void removeComposeListener(VideoComposeGlobalListener globalListener) {
        VideoComposeManager.removeListener(globalListener);
    }
}
