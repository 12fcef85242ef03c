/*
 * Starts a download task and reports its outcome to the listener.
 */
package com.uc.vmlite.download;

public interface DownloadStarter {

    void startDownload(DownloadTask task, DownloadListener listener);
}
