/*
 * Lifecycle callbacks for one DownloadInfo; DownloadQueue delivers each through AppContext.post,
 * with progress as a whole percentage and failures as an error code.
 */
package com.uc.vmlite.download3;

public interface DownloadListener {

    public void onWaiting(DownloadInfo downloadInfo);

    public void onProgress(DownloadInfo downloadInfo, int progress);

    public void onStart(DownloadInfo downloadInfo);

    public void onFail(DownloadInfo downloadInfo, int error);

    public void onSuccess(DownloadInfo downloadInfo);

    public void onCancel(DownloadInfo downloadInfo);
}
