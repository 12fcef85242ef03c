/*
 * Process-wide singleton facade over a single DownloadQueue. It ignores null or empty input and
 * forwards the rest. Lookups take the extracted folder path and append ".zip", because queued
 * tasks store the archive path in localPath.
 */
package com.uc.vmlite.download3;

import com.elverix.base.util.CommonUtils;

public class DownloadManager {

    private final static DownloadManager instance = new DownloadManager();

    public static DownloadManager getInstance() {
        return instance;
    }

    private DownloadQueue queue;

    private DownloadManager() {
        this.queue = new DownloadQueue();
    }

    public void enqueue(DownloadInfo downloadInfo) {
        if (downloadInfo == null) {
            return;
        }

        this.queue.enqueue(downloadInfo);
    }

    public void cancel(String requestUrl) {
        if (CommonUtils.isEmpty(requestUrl)) {
            return;
        }

        this.queue.cancel(requestUrl);
    }

    public boolean isDownloading(String localPath) {
        if (CommonUtils.isEmpty(localPath)) {
            return false;
        }
        int states;

        DownloadInfo downloadInfo = this.queue.findByLocalPath(localPath + ".zip");
        if (downloadInfo != null) {
            states = downloadInfo.state;
        } else {
            // 2000 marks a task that isn't queued; it matches neither state tested below.
            states = 2000;
        }
        // Only waiting (2001) and started (2002) count as downloading; paused, succeeded and
        // failed tasks do not.
        if (states == 2001 || states == 2002) {
            return true;
        }
        return false;
    }

    public boolean isAbsent(String localPath) {
        // An empty path yields false, so "absent" means a non-empty path with no pending task.
        return CommonUtils.isEmpty(localPath) ? false : this.queue.findByLocalPath(localPath + ".zip") == null;
    }

    public void setListener(String localPath, DownloadListener listener) {
        if (CommonUtils.isEmpty(localPath)) {
            return;
        }

        DownloadInfo downloadInfo = this.queue.findByLocalPath(localPath + ".zip");
        if (downloadInfo != null) {
            // Replaces any earlier listener; later callbacks for this task go to the new one.
            downloadInfo.listener = listener;
        }

    }
}
