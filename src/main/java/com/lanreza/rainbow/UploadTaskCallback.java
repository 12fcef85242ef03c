package com.lanreza.rainbow;

/**
 * UploadSdk holds this through setCallback and getCallback. Unlike UploadListener, it has paused
 * and resumed events but no progress or connection events.
 */
public interface UploadTaskCallback {

    /**
     * 任务开始后的回调。
     *
     * @param taskInfo taskInfo
     */
    void onUploadStarted(com.lanreza.rainbow.bean.UploadMasterInfo taskInfo);

    /**
     * 任务失败的时候，调用此方法
     *
     * @param taskInfo  taskInfo
     * @param errorInfo errorInfo
     */
    void onUploadFailed(com.lanreza.rainbow.bean.UploadMasterInfo taskInfo, String errorInfo);

    /**
     * 任务完成的时候调用此回调
     *
     * @param taskInfo taskInfo
     */
    void onUploadCompleted(com.lanreza.rainbow.bean.UploadMasterInfo taskInfo);

    /**
     * 部分完成的时候，调用此回调。
     *
     * @param taskInfo taskInfo
     */
    void onUploadPaused(com.lanreza.rainbow.bean.UploadMasterInfo taskInfo);

    /**
     * 从暂停中恢复的时候，调用此回调
     *
     * @param taskInfo taskInfo
     */
    void onUploadResumed(com.lanreza.rainbow.bean.UploadMasterInfo taskInfo);

    /**
     * 任务被中止时调用的方法
     *
     * @param taskInfo taskInfo
     */
    void onUploadStopped(com.lanreza.rainbow.bean.UploadMasterInfo taskInfo);
}
