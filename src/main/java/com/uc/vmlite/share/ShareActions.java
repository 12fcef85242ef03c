/*
 * Static entry points that take a tapped UGCVideo to a saved file, logging each step as a
 * "download_video" analytics event with an action of click, success, fail, cancel or deny.
 * downloadForShare asks for permission and then uses ShareDownloader, which shows a progress
 * dialog; on success it scans the file, shows a toast, may show a float-ball guide, reports the
 * share and tells the caller's listener. shareWithPermission asks for the same permission but
 * passes the video to performShare, which queues it on DownloadManager2 and gives the listener to
 * that manager.
 */
package com.uc.vmlite.share;

import android.app.Activity;
import android.text.TextUtils;

import com.uc.vmlite.R;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.download.DownloadListener;
import com.uc.vmlite.download.DownloadManager2;
import com.uc.vmlite.download.DownloadManagerFactory;
import com.uc.vmlite.download.DownloadTask;
import com.uc.vmlite.floatball.FloatBallManager;
import com.uc.vmlite.m.request.VideoReportRequest;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.permission.component.core.PermissionUtils;
import com.uc.vmlite.permission.component.listener.ComponentCallback;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.status.whatsapp.WhatsAppHelper;
import com.uc.vmlite.utils.ToastUtils;

public class ShareActions {
    public static void downloadForShare(UGCVideo video, Activity activity, final String referPage,
                                        final String scene, final DownloadListener listener) {
        // Returns with no event logged and no listener call when the video or activity is missing
        // or the activity is finishing.
        if (video == null || activity == null || activity.isFinishing()) {
            return;
        }
        // These copies are what the anonymous callbacks below capture.
        final UGCVideo finalVideo = video;
        final Activity finalActivity = activity;
        trackDownloadEvent(scene, "click", referPage, video.getId());
        PermissionUtils.requestWithSettingsFallback(activity, new ComponentCallback() {
            @Override
            public void onGranted() {
                new ShareDownloader(finalActivity).download(finalVideo, new ShareDownloader.DownloadCallback() {
                    @Override
                    public void onSuccess(String filePath) {
                        WhatsAppHelper.scanMediaFile(filePath);
                        // The download can finish after the user has left, so the toast is skipped
                        // once the activity is finishing.
                        if (finalActivity != null && !finalActivity.isFinishing()) {
                            ToastUtils.showShortRes(R.string.whatsapp_status_download_success);
                        }
                        trackDownloadEvent(scene, "success", referPage, finalVideo.getId());
                        // Either condition is enough: the refer page is "UGCVideoStatus", or the
                        // video's share channel is.
                        if (TextUtils.equals(referPage, "UGCVideoStatus") || "UGCVideoStatus".equals(finalVideo.getShareChannel())) {
                            FloatBallManager.getInstance().showGuideDialog(finalActivity, "status_item_download");
                        }
                        recordShareEvent(finalVideo);
                        if (listener != null) {
                            listener.onDownloadSuccess(finalVideo.getUrl(), filePath);
                        }
                    }

                    @Override
                    public void onFailure() {
                        if (finalActivity != null && !finalActivity.isFinishing()) {
                            ToastUtils.showShortRes(R.string.ugc_share_download_fail);
                        }
                        trackDownloadEvent(scene, "fail", referPage, finalVideo.getId());
                        if (listener != null) {
                            // DownloadCallback.onFailure carries no detail, so the listener always
                            // gets error code 0 and an empty message.
                            listener.onDownloadFailed(finalVideo.getUrl(), 0, "");
                        }
                    }

                    @Override
                    public void onCancel() {
                        // Unlike failure, a cancel shows no toast.
                        trackDownloadEvent(scene, "cancel", referPage, finalVideo.getId());
                        if (listener != null) {
                            listener.onDownloadCancelled(finalVideo.getUrl());
                        }
                    }
                });
            }

            @Override
            public void onShowRationale() {
                // A rationale and a denial both log "deny", so the two outcomes look the same in
                // analytics.
                super.onShowRationale();
                trackDownloadEvent(scene, "deny", referPage, finalVideo.getId());
            }

            @Override
            public void onDenied() {
                super.onDenied();
                trackDownloadEvent(scene, "deny", referPage, finalVideo.getId());
            }
        });
    }

    public static void shareWithPermission(UGCVideo video, Activity activity, final String referPage,
                                           final String scene, final int videoHeight, final DownloadListener listener) {
        if (video == null || activity == null || activity.isFinishing()) {
            return;
        }
        final UGCVideo finalVideo = video;
        trackDownloadEvent(scene, "click", referPage, video.getId());
        PermissionUtils.requestWithSettingsFallback(activity, new ComponentCallback() {
            @Override
            public void onGranted() {
                super.onGranted();
                // From here the result reaches the listener only through DownloadManager2; this
                // path logs no "success" event and shows no toast.
                ShareActions.performShare(finalVideo, referPage, videoHeight, listener);
            }

            @Override
            public void onDenied() {
                super.onDenied();
                ShareActions.trackDownloadEvent(scene, "deny", referPage, finalVideo.getId());
            }

            @Override
            public void onShowRationale() {
                super.onShowRationale();
                ShareActions.trackDownloadEvent(scene, "deny", referPage, finalVideo.getId());
            }
        });
    }
    
    /**
     * The parameters are ordered scene, action, referPage, videoId, which is not the order of the
     * logged keys; swapping two string arguments still compiles.
     */
    public static void trackDownloadEvent(String scene, String action, String referPage, String videoId) {
        Analytics.getInstance().logEvent("download_video",
                "refer", referPage,
                "scene", scene,
                "cid", videoId,
                "action_type", action);
    }
    
    /**
     * Repeats the scan, success event and guide-dialog steps of downloadForShare's success path,
     * but with no toast, share report or listener call; video must not be null.
     */
    public static void onDownloadSuccess(String filePath, UGCVideo video, Activity activity, String referPage, String scene) {
        WhatsAppHelper.scanMediaFile(filePath);
        ShareActions.trackDownloadEvent(scene, "success", referPage, video.getId());
        
        if (TextUtils.equals(referPage, "UGCVideoStatus") || "UGCVideoStatus".equals(video.getShareChannel())) {
            FloatBallManager.getInstance().showGuideDialog(activity, "status_item_download");
        }
    }

    /**
     * Builds the report request and executes it at once.
     */
    private static void recordShareEvent(UGCVideo video) {
        VideoReportRequest.reportVideo(video.getShareChannel(), video.getRecoId(),
                video.getId(), video.getRequestId(), video.getCdata(), null).execute();
    }

    private static void performShare(UGCVideo video, final String referPage, final int videoHeight, final DownloadListener listener) {
        // This changes the caller's UGCVideo object, not a copy.
        video.rank = 2;
        DownloadManager2 downloadManager = DownloadManagerFactory.getDownloadManager();
        DownloadTask task = new DownloadTask();
        task.url = video.getDownloadUrl();
        task.coverUrl = video.getPoster();
        // source receives the height passed in by the caller, while height and width come from the
        // poster.
        task.source = videoHeight;
        task.height = video.getPosterHeight();
        task.width = video.getPosterWidth();
        downloadManager.startDownload(task, listener);
        // The share is reported right after the download is queued, before it has finished.
        recordShareEvent(video);
        // Only the "fb_status" and "ins_status" refer pages open the downloads screen.
        if ("fb_status".equals(referPage) || "ins_status".equals(referPage)) {
            NavigationUtils.openMyDownload(referPage);
        }
    }
}
