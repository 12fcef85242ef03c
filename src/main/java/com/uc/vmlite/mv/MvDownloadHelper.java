/*
 * Queues template zip downloads and decides when the template editor may be opened.
 * enqueueDownload writes into the shared MV cache directory keyed by md5, and openTemplateIfReady
 * asks the download manager about a path under that same directory, so both rely on the md5
 * naming.
 */
package com.uc.vmlite.mv;

import com.uc.base.image.CachePaths;
import com.uc.vmlite.download3.DownloadInfo;
import com.uc.vmlite.download3.DownloadListener;
import com.uc.vmlite.download3.DownloadManager;
import com.uc.vmlite.utils.NetworkUtils;
import com.elverix.base.util.CommonUtils;
import com.elverix.base.util.FileUtils2;

import java.io.File;

class MvDownloadHelper {

    /**
     * Does nothing while offline. A download is queued only when the unpacked directory for the
     * md5 is missing or holds no files; for md5 "abc" the check is on the MV dir plus "abc/" and
     * the zip goes to the MV dir plus "abc.zip".
     */
    static void enqueueDownload(String label, String md5, String url) {
        if (!NetworkUtils.isConnected()) {
            return;
        }
        String mvDir = CachePaths.getMvDir() + md5 + File.separator;
        File md5Dir = new File(mvDir);
        if (!FileUtils2.fileExists(md5Dir) || CommonUtils.isEmpty(md5Dir.listFiles())) {
            DownloadInfo downloadInfo = new DownloadInfo();
            downloadInfo.taskType = 3001;
            downloadInfo.material = "mv";
            downloadInfo.label = label;
            downloadInfo.requestUrl = url;
            downloadInfo.localPath = CachePaths.getMvDir() + md5 + ".zip";
            DownloadManager.getInstance().enqueue(downloadInfo);
        }
    }

    /**
     * When a download for the md5 path is running, it cancels the download keyed by resourcePath
     * and registers a listener whose onCancel calls the jump, so the editor opens only after the
     * cancel is reported; with no running download the jump happens at once. A null listener means
     * nothing is opened in either branch.
     */
    static void openTemplateIfReady(String md5, String resourcePath, TemplateJumpListener listener) {
        String targetPath = CachePaths.getMvDir() + md5;
        if (DownloadManager.getInstance().isDownloading(targetPath)) {
            DownloadManager.getInstance().cancel(resourcePath);
            DownloadManager.getInstance().setListener(targetPath, new DownloadListener() {
                @Override
                public void onWaiting(DownloadInfo downloadInfo) {
                    // ignore
                }

                @Override
                public void onStart(DownloadInfo downloadInfo) {
                    // ignore
                }

                @Override
                public void onFail(DownloadInfo downloadInfo, int errorCode) {
                    // ignore
                }

                @Override
                public void onSuccess(DownloadInfo downloadInfo) {
                    // ignore
                }

                @Override
                public void onProgress(DownloadInfo downloadInfo, int progress) {
                    // ignore
                }

                @Override
                public void onCancel(DownloadInfo downloadInfo) {
                    if (listener != null) {
                        listener.jumpToTemplate();
                    }
                }
            });
        } else if (listener != null) {
            listener.jumpToTemplate();
        }
    }

    interface TemplateJumpListener {
        void jumpToTemplate();
    }
}
