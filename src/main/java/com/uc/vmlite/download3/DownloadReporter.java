/*
 * Holds per-download timing for DownloadQueue, which creates one reporter for each started task.
 * It calls markStart when the download is prepared, reportFinish on success and reportError on
 * failure. Tasks without a material are ignored, and timing is recorded only for taskType 3001.
 */
package com.uc.vmlite.download3;

import com.elverix.base.util.CommonUtils;

import java.io.File;

public class DownloadReporter {

    /**
     * Zero until markStart accepts a task.
     */
    private long startTime;

    public void markStart(DownloadInfo info) {
        if (info == null) {
            return;
        }
        if (CommonUtils.isEmpty(info.material)) {
            return;
        }
        if (info.taskType != 3001) {
            return;
        }
        this.startTime = System.currentTimeMillis();
    }

    public void reportFinish(DownloadInfo info) {
        if (info == null) {
            return;
        }
        if (CommonUtils.isEmpty(info.localPath) || CommonUtils.isEmpty(info.material)) {
            return;
        }
        if (info.taskType != 3001) {
            return;
        }

        long endTime = System.currentTimeMillis();
        long startTime = this.startTime;

        File file = new File(info.localPath);
        if (file.exists()) {
            file.length();
        }
    }

    public void reportError(DownloadInfo info, int errorCode) {
        if (info == null) {
            return;
        }
        if (CommonUtils.isEmpty(info.material)) {
            return;
        }

        int taskType = info.taskType;
    }
}
