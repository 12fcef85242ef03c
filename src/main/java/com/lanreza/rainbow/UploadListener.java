/*
 * Callbacks that UploadClient sends to each registered listener, all posted to the main thread
 * through UploadSdk.post: changes in the service connection, and per-task start, progress,
 * completion, failure and stop.
 */
package com.lanreza.rainbow;

import com.lanreza.rainbow.bean.UploadMasterInfo;

public interface UploadListener {

    /**
     * 成功建立连接后会调用onConnectionChanged(true)
     * 连接断开后调用onConnectionChanged(false)
     */
    void onConnectionChanged(boolean isConnected);

    void onUploadStarted(UploadMasterInfo taskInfo);

    void onUploadCompleted(UploadMasterInfo taskInfo, String result);

    void onUploadProgress(UploadMasterInfo taskInfo, long uploaded, long total);

    void onUploadFailed(UploadMasterInfo taskInfo, String errorCode);

    void onUploadStopped(UploadMasterInfo taskInfo);
}
