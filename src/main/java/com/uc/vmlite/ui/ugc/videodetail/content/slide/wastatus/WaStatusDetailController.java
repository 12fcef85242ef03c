/*
 * Drives the right-hand action bar of a status video in the detail screen. It owns a
 * WaStatusUploader that holds the current video and a WaStatusDetailView whose clicks come back
 * through onEvent, and each action reads the video from the uploader. The actions are a WhatsApp
 * share, an exported download, an upload as a new post and a Facebook share. Posting and the
 * Facebook video share need login, and a login event from "wastatus_post" arriving over EventBus
 * while the controller is started begins the upload.
 */
package com.uc.vmlite.ui.ugc.videodetail.content.slide.wastatus;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.uc.base.task.BackgroundTask;
import com.uc.vmlite.R;
import com.uc.vmlite.download.DownloadPaths;
import com.uc.vmlite.entity.event.UserEvent;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.share.ShareHelper2;
import com.uc.vmlite.share.ShareReport;
import com.uc.vmlite.share.ShareStat;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.detailduet.DetailDuetUtils;
import com.uc.vmlite.ui.ugc.share.ShareHelper;
import com.uc.vmlite.ui.ugc.status.whatsapp.MediaThumbnailUtil;
import com.uc.vmlite.ui.ugc.status.whatsapp.WhatsAppHelper;
import com.uc.vmlite.ui.ugc.status.whatsapp.WhatsAppStatusStats;
import com.uc.vmlite.ui.ugc.videodetail.content.BaseVideoContent;
import com.uc.vmlite.stat.ReferStore;
import com.uc.vmlite.utils.FileUtils2;
import com.uc.vmlite.utils.NetworkUtils;
import com.uc.vmlite.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WaStatusDetailController extends BaseVideoContent {

    private Context context;
    private WaStatusUploader uploader;
    private WaStatusDetailView detailView;

    public WaStatusDetailController(Context context) {
        super(context);
        this.context = context;
        uploader = new WaStatusUploader();
        detailView = new WaStatusDetailView(context, this);
    }

    /**
     * The check is needed because greenrobot EventBus throws when a subscriber registers twice.
     */
    @Override
    protected void onStartImpl() {
        super.onStartImpl();
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onStopImpl() {
        super.onStopImpl();
        // Balances the registration in onStartImpl, so login events reach only a started
        // controller.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEventMainThread(UserEvent event){
        if (event == null) {
            return;
        }

        // Only logins started from the post flow trigger the upload, which uses the controller's
        // context.
        if ("wastatus_post".equals(event.getLoginFrom())) {
            uploader.upload(context);
        }
    }

    /**
     * Every click is first gated by DetailDuetUtils.isAuthorAllowed for the current video; when
     * that is false neither the action nor the outer listener sees it.
     */
    @Override
    public void onEvent(int eventId, Map<String, Object> data) {
        if (!DetailDuetUtils.isAuthorAllowed(uploader.getVideo())) {
            return;
        }
        switch (eventId) {
            case R.id.ivWaStatusShare:
                shareWhatsApp();
                break;
            case R.id.view_download_btn_container:
                downloadStatus();
                break;
            case R.id.view_post_btn_container:
                postVideo();
                break;
            case R.id.ivWaStatusFbShare:
                shareFacebook();
                break;
            default:
                break;
        }
        // Forwarded after the matching action, and also for ids with no case.
        getListener().onEvent(eventId, data);
    }

    /**
     * A null video is ignored, leaving the previous one. The uploader is updated first because the
     * button and poster steps read the video from it, and an image-file poster hides Post.
     */
    public void setVideo(UGCVideo video) {
        if (video == null) {
            return;
        }
        uploader.setVideo(video);
        updateButtons();
        downloadVideoIfNeeded();
        if (!TextUtils.isEmpty(video.getPoster()) && WhatsAppHelper.isImageFile(video.getPoster())) {
            detailView.hidePostButton();
        }
    }

    @Override
    public View getInteractionView() {
        return detailView;
    }

    private void shareWhatsApp() {
        UGCVideo video = uploader.getVideo();
        if (video == null) {
            return;
        }
        String message = context.getString(R.string.whatsapp_status_share_msg)
                + "http://s.videoapp.example/7vyFuyReuf";
        // Shares the video URL as a Uri to the WhatsApp package, then reports the share with the
        // refer and scene.
        ShareHelper2.shareUri(context, Uri.parse(video.getUrl()), message, "com.whatsapp");
        ShareStat.reportWhatsAppShare(
                video.getId(),
                ReferStore.getRefer(context),
                ReferStore.getScene(context));
    }

    private void downloadStatus() {
        UGCVideo video = uploader.getVideo();
        if (video == null) {
            return;
        }
        // Sent before the export, so it counts attempts; the success toast shows only when
        // exportVideo returns true.
        WhatsAppStatusStats.reportDownloadClick();
        if (WhatsAppHelper.exportVideo(video.getUrl(), video)){
            ToastUtils.showShortRes(R.string.whatsapp_status_download_success);
        }
    }

    /**
     * Offline shows an error toast and sends no stat. A logged-out user gets the login dialog, and
     * the upload then starts only through onUserEventMainThread.
     */
    private void postVideo() {
        if (!NetworkUtils.isConnectedCached()) {
            ToastUtils.showShortRes(R.string.g_network_error);
            return;
        }
        WhatsAppStatusStats.reportPostClick();
        if (!LoginHelper.isLoggedIn()) {
            Map<String, Object> args = new HashMap<>();
            LoginHelper.showPostLoginDialog((Activity) context, args, null);
        } else {
            uploader.upload(context);
        }
    }

    private void shareFacebook() {
        if (!NetworkUtils.isConnectedCached()) {
            ToastUtils.showShortRes(R.string.g_network_error);
            return;
        }
        // Image URLs go straight to the Facebook app without login; videos need login and use
        // ShareHelper. The file type is reported on both paths.
        if (uploader.getVideo() != null && WhatsAppHelper.isImageFile(uploader.getVideo().getUrl())){
            ShareHelper2.shareUri(context, Uri.parse(uploader.getVideo().getUrl()), "", "com.facebook.katana");
            WhatsAppStatusStats.reportFiletype("image");
            return;
        }
        WhatsAppStatusStats.reportFiletype("video");
        if (!LoginHelper.isLoggedIn()) {
            HashMap<String, Object> args = new HashMap<>();
            LoginHelper.showShareFbLoginDialog((Activity) context, args);
        } else {
            ShareHelper.shareToFacebook(context, uploader.getVideo(), ReferStore.getRefer(context), ReferStore.getScene(context), ShareReport.playRight);
        }
    }

    /**
     * Videos from download_manager or offline_video hide both Download and Post; otherwise only
     * Download is shown and Post is left as it was.
     */
    private void updateButtons() {
        UGCVideo video = uploader.getVideo();
        if (video != null && (TextUtils.equals(video.getShareChannel(), "download_manager") ||
                TextUtils.equals(video.getShareChannel(), "offline_video"))) {
            detailView.hideDownloadButton();
            detailView.setPostButtonVisible(false);
        } else {
            detailView.showDownloadButton();
        }
    }

    /**
     * For a "local" video with an http poster that is not an image, a frame at time 0 is extracted
     * into the download path on a background task unless the file already exists.
     */
    private void downloadVideoIfNeeded() {
        UGCVideo video = uploader.getVideo();
        if (video != null && !TextUtils.isEmpty(video.getPoster())
                && video.getPoster().startsWith("http") && "local".equals(video.source)) {
            if (WhatsAppHelper.isImageFile(video.getPoster())) {
                return;
            }
            String localPath = DownloadPaths.getDownloadPath(video.getId());
            BackgroundTask.fromRunnable(new Runnable() {
                @Override
                public void run() {
                    if (!FileUtils2.pathExists(localPath)) {
                        MediaThumbnailUtil.extractFrame(video.getUrl(), localPath, 0L);
                    }
                    // Runs on the background task and repoints the poster at the local file
                    // whether the frame was found or just extracted.
                    video.setPoster("file://" + localPath);
                }
            }).execute();
        }
    }
}
