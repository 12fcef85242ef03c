package com.lanreza.rainbow;

/**
 * UploadSdk holds this through setTaskCallback and getTaskCallback. Unlike UploadListener, it has
 * added, stopped, deleted and started events but no progress or connection events.
 */
public interface UploadTaskCallback {

    /**
     * 任务被停止时的回调。
     *
     * @param taskInfo taskInfo
     */
    void onTaskStopped(com.lanreza.rainbow.bean.UploadMasterInfo taskInfo);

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
     * 任务及其文件被删除时调用此回调。
     *
     * @param taskInfo taskInfo
     */
    void onTaskDeleted(com.lanreza.rainbow.bean.UploadMasterInfo taskInfo);

    /**
     * 任务（重新）交给上传引擎的时候，调用此回调
     *
     * @param taskInfo taskInfo
     */
    void onTaskStarted(com.lanreza.rainbow.bean.UploadMasterInfo taskInfo);

    /**
     * 新任务加入队列时调用的方法
     *
     * @param taskInfo taskInfo
     */
    void onTaskAdded(com.lanreza.rainbow.bean.UploadMasterInfo taskInfo);
}
