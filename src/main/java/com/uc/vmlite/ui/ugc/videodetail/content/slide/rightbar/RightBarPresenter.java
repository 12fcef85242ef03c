/*
 * Drives the detail page's right-side action bar. It keeps the current UGCVideo in a
 * RightBarController and builds a RightBarView whose clicks come back through onEvent, which turns
 * like, follow, share, WhatsApp and download taps into controller calls, stats reports and view
 * updates. Each click allowed through is then passed on to the callback from getListener().
 * EventBus subscriptions, added through registerEventBus, let follow and login results from
 * elsewhere update the bar. As a DownloadListener it gets progress, success, failure and cancel
 * callbacks, filtered by isCurrentVideo. The video's rank field holds download state: 2 once a
 * download starts, 3 after failure or cancel, 4 after success.
 */
package com.uc.vmlite.ui.ugc.videodetail.content.slide.rightbar;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.uc.vmlite.R;
import com.uc.vmlite.blocklist.UserBlockManager;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.download.DownloadListener;
import com.uc.vmlite.download.DownloadManager2;
import com.uc.vmlite.download.DownloadManager3;
import com.uc.vmlite.download.DownloadTask2;
import com.uc.vmlite.entity.event.UGCFollowEvent;
import com.uc.vmlite.entity.event.UGCVideoLikeEvent;
import com.uc.vmlite.entity.event.UserEvent;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.share.ShareActions;
import com.uc.vmlite.share.ShareReport;
import com.uc.vmlite.stat.ReferStore;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.detailduet.DetailDuetStats;
import com.uc.vmlite.ui.ugc.detailduet.DetailDuetUtils;
import com.uc.vmlite.ui.ugc.detailduet.action.FollowStats;
import com.uc.vmlite.ui.ugc.download.DownloadEventReport;
import com.uc.vmlite.ui.ugc.download.DownloadVideoReport;
import com.uc.vmlite.ui.ugc.share.ShareHelper;
import com.uc.vmlite.ui.ugc.videodetail.content.BaseVideoContent;
import com.uc.vmlite.ui.ugc.videodetail.content.VideoContentUtils;
import com.uc.vmlite.ui.ugc.videodetail.content.slide.videocontent.VideoContentCallback;
import com.uc.vmlite.ui.ugc.videodetail.content.slide.videoview.VideoPlayStatistics;
import com.uc.vmlite.ui.ugc.videodetail.content.view.ContentEventListener;
import com.uc.vmlite.permission.component.listener.ComponentCallback;
import com.uc.vmlite.permission.component.core.PermissionUtils;
import com.uc.vmlite.utils.ToastUtils;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RightBarPresenter extends BaseVideoContent implements DownloadListener, ContentEventListener {
    /**
     * Host callback: it is told about login-dialog dismissal, completed actions and like-state
     * changes, and it is also handed to ShareHelper as the share callback.
     */
    private final RightBarListener listener;
    private final RightBarView rightBarView;
    /**
     * Holds the video that every handler reads. setVideo or refreshVideo should run before any
     * click or comment-count call, because those paths read the held video without a null check.
     */
    private RightBarController videoHolder;

    public RightBarPresenter(Context context, RightBarListener listener) {
        super(context);
        this.listener = listener;
        this.videoHolder = new RightBarController();
        // The view gets this presenter as its ContentEventListener, so its button clicks arrive in
        // onEvent.
        rightBarView = new RightBarView(context, this);
    }

    @Override
    public void onCreateImpl(Bundle savedInstanceState) {
    }

    @Override
    public void onDestroyImpl() {

    }

    /**
     * Download listeners are keyed by the video's download URL, the same key that isCurrentVideo
     * compares against.
     */
    @Override
    public void onStartImpl() {
        UGCVideo video = videoHolder.getVideo();
        if (video != null) {
            DownloadManager2.getInstance().registerListener(video.getDownloadUrl(), this);
            rightBarView.setDownloadIcon(video);
        }
    }

    @Override
    public void onStopImpl() {
        // On stop, a download of the current video that is still running is cancelled. The task is
        // looked up through DownloadManager2 and cancelled through DownloadManager3, and an empty
        // download URL skips the lookup.
        UGCVideo video = videoHolder.getVideo();
        if (video != null) {
            if (!StringUtils.isEmpty(video.getDownloadUrl())) {
                DownloadTask2 task = DownloadManager2.getInstance().findTask(video.getDownloadUrl());
                if (task != null && task.isRunning()) {
                    DownloadManager3.getInstance().cancelTask(task);
                }
            }
        }
    }

    /**
     * EventBus rejects a second register call for the same subscriber with an exception. This
     * check turns a repeat call into an analytics event instead.
     */
    public void registerEventBus() {
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        else {
            Analytics.getInstance().logEvent("rightbar", "action", "eb_reg_invalid");
        }
    }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEventMainThread(UserEvent event) {
        if (event == null) {
            return;
        }
        // Finishes a follow that began while logged out. doFollow stored user_id and click_from
        // "detail_follow_right" in the login map. When a login from "follow" ends with the same
        // uploader id and the user now logged in, doFollow runs again and reaches the follow
        // request.
        if ("follow".equals(event.getLoginFrom())) {
            Map<String, Object> map = event.getFromMap();
            if (LoginHelper.isLoggedIn() && map != null && map.containsKey("user_id")) {
                String userId = (String) map.get("user_id");
                String clickFrom = (String) map.get("click_from");
                String followUserId;
                if (videoHolder.getVideo() != null) {
                    followUserId = videoHolder.getVideo().getUploaderUid();
                } else {
                    // The empty string keeps the equals call below from failing when no video is
                    // held; it never matches a real user id.
                    followUserId = "";
                }
                if ("detail_follow_right".equals(clickFrom) && followUserId.equals(userId)) {
                    doFollow(true);
                }
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUGCFollowEventMainThread(UGCFollowEvent event) {
        // Follow changes for other users are ignored. Both the controller update and the view
        // update for this uploader wait 1000 ms inside the posted runnable.
        if (videoHolder.getVideo() == null || !videoHolder.getVideo().getUploaderUid()
                .equals(event.mUesrId)) {
            return;
        }
        rightBarView.postDelayed(new Runnable() {
            @Override
            public void run() {
                videoHolder.applyFollowEvent(event);
                rightBarView.setFollowed(event.isFollowing());
            }
        }, 1000);
    }

    @Override
    public View getInteractionView() {
        return rightBarView;
    }

    /**
     * setVideo and refreshVideo both replace the held video; they differ only in which view binder
     * runs afterwards.
     */
    public void setVideo(UGCVideo video) {
        videoHolder.setVideo(video);
        rightBarView.setPartVideo(video);
    }

    public void refreshVideo(UGCVideo video) {
        videoHolder.setVideo(video);
        rightBarView.bindVideoState(video);
    }

    @Override
    public void onEvent(int id, Map<String, Object> map) {
        // When DetailDuetUtils rejects the video's author, the click is dropped completely,
        // including the forward to the host.
        if (!DetailDuetUtils.isAuthorAllowed(videoHolder
                .getVideo())) {
            return;
        }
        switch (id) {
            case R.id.detail_content_like_btn: //右边like按钮
                doLike(map);
                break;
            case R.id.detail_content_whatsapp_layout: //右边whatsapp按钮
                shareToWhatsapp();
                break;
            case R.id.ll_share_layout://右边share按钮
                shareToOthers();
                break;
            case R.id.ll_download_layout: //右边download按钮
                downloadVideo();
                break;
            case R.id.detail_content_author_follow://右边follow按钮
                doFollow(false);
                break;
            default:
                break;
        }
        // Every id, whether handled above or not, is forwarded to the host after any local action.
        getListener().onEvent(id, map);
    }

    public void refreshCommentCount() {
        rightBarView.setCommentCount(videoHolder.getVideo().getCommentNum());
    }

    public void updateCommentCount() {
        rightBarView.setCommentCount(videoHolder.getVideo().getCommentNum());
    }

    /**
     * Like-only path with no unlike. Logged in, the like report and likeVideo request run first,
     * even if the video is already liked. The local flag, EventBus post and view changes happen
     * only when it was not liked. Logged out, the view's own clickLike handles the tap.
     */
    public void onLikeClick() {
        if (LoginHelper.isLoggedIn()) {
            DetailDuetStats.reportLike(videoHolder.getVideo(),
                    ReferStore.getRefer(context));
            videoHolder.likeVideo(videoHolder
                    .getVideo(), VideoPlayStatistics.getPlayDetailWay(context));
            if (!videoHolder.getVideo().isLiked()) { // like it only if it is not liked yet
                videoHolder.setLiked(true);
                EventBus.getDefault().post(new UGCVideoLikeEvent(videoHolder
                        .getVideo(), videoHolder.getVideo().isLiked()));
                rightBarView.setLikedState(true);
                rightBarView
                        .setLikeCount(videoHolder.getVideo().getLikeCount());
            }
        } else {
            rightBarView.clickLike();
        }
    }

    private void doFollow(boolean shouldFollow) {
        final UGCVideo video = videoHolder
                .getVideo();
        // Either block check on the uploader shows its toast and stops before the login check or
        // any request.
        if (UserBlockManager.getInstance().isBlocked(video.getUploaderUid())) {
            Toast.makeText(context, R.string.blocked_direct_tips, Toast.LENGTH_SHORT).show();
            return;
        }
        if (UserBlockManager.getInstance().isBeenBlocked(video.getUploaderUid())) {
            Toast.makeText(context, R.string.blocked_operation_tips, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!LoginHelper.isLoggedIn()) { //go to login
            // This map is what onUserEventMainThread matches after login to resume the follow.
            Map<String, Object> map = new HashMap<>();
            map.put("user_id", video.getUploaderUid());
            map.put("click_from", "detail_follow_right");
            // The context is cast to Activity here, so the presenter must be built with an
            // Activity context.
            boolean willDoAction = LoginHelper.showLoginDialog((Activity) context, map, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    listener.onLoginDismissed();
                }
            });
            if (willDoAction) {
                listener.onActionCompleted();
            }
            return;
        }
        // Reached only when logged in and neither block check applies; the request, animation and
        // stats run in that order.
        videoHolder.followAuthor(VideoPlayStatistics.getPlayDetailWay(context));
        rightBarView.playFollowAnimation();
        FollowStats.reportFollowStart(context,
                videoHolder.getVideo());
    }

    private void doLike(Map<String, Object> map) {
        if (!LoginHelper.isLoggedIn()) {
            boolean willDoAction = LoginHelper.showLikeVideoLoginDialog((Activity) getContext(), map, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    listener.onLoginDismissed();
                }
            });
            if (willDoAction) {
                listener.onActionCompleted();
            }
            return;
        }
        // The map must carry a Boolean "is_liked" holding the requested state. A missing key makes
        // the unboxing cast throw.
        boolean isLike = (boolean) map.get("is_liked");
        UGCVideo video = videoHolder.getVideo();
        //拦截重复点击
        if (isLike == video.isLiked()) {
            return;
        }
        // Local flag, count, button, host and EventBus subscribers are all updated before the
        // request goes through the controller, so the bar changes at once. For example, is_liked
        // true on an unliked video reports a like and calls likeVideo; false on a liked video
        // reports a dislike and calls unlikeVideo.
        videoHolder.setLiked(isLike);
        rightBarView
                .setLikeCount(video.getLikeCount());
        rightBarView.setLikedState(isLike);
        listener.onLikeStateChanged(isLike);
        EventBus.getDefault().post(new UGCVideoLikeEvent(video, video.isLiked()));
        if (isLike) {
            DetailDuetStats.reportLike(video,
                    ReferStore.getRefer(context));
            videoHolder.likeVideo(video, VideoPlayStatistics
                    .getPlayDetailWay(context));
        } else {
            DetailDuetStats.reportDislike(video,
                    ReferStore.getRefer(context));
            videoHolder
                    .unlikeVideo(video, VideoPlayStatistics.getPlayDetailWay(context));
        }
    }

    private void shareToWhatsapp() {
        // Without WhatsApp installed only a toast is shown; no report, host notice or count change
        // happens.
        if (!DeviceUtils.isAppInstalled(BaseApplication.getAppContext(), "com.whatsapp")) {
            ToastUtils.showShortRes(R.string.share_not_install_whatsapp);
            return;
        }
        UGCVideo video = videoHolder
                .getVideo();
        DownloadEventReport.reportDetailPlayShareClick();
        listener.onActionCompleted();
        String type;
        // Image content and video content are reported as different share types.
        if (VideoContentUtils.isImageContent(video)) {
            type = ShareReport.picRight;
        } else {
            type = ShareReport.playRight;
        }
        ShareHelper.shareToWhatsApp(context, video,
                ReferStore.getRefer(context), "UGCDuetFeed", type,
                listener);

        // The share count rises locally as soon as the share is handed to ShareHelper, not when a
        // share is confirmed.
        videoHolder.increaseShareCount();
        rightBarView.setShareText(videoHolder
                .getVideo().getShareNum());

    }

    private void shareToOthers() {
        String scene = ReferStore.getScene(context);
        // The host is told the action completed only when ShareHelper reports that the share
        // started.
        if (ShareHelper.shareVideo(context, videoHolder
                .getVideo(), ReferStore.getRefer(context), scene, listener)) {
            listener.onActionCompleted();
        }
    }

    private void downloadVideo() {
        final UGCVideo video = videoHolder.getVideo();
        if (video == null) {
            return;
        }
        // Image sources skip the rank checks. For other videos, rank 4 is reported as a click on a
        // finished download and any other rank as an unfinished one. Rank 2 (in progress) and 4
        // (done) then stop, so only rank 3 or an unset rank starts a download.
        if (!TextUtils.equals("img", video.source)) {
            DownloadVideoReport.reportUgcVideoAction(video.rank == 4 ? "click_succ_download_btn" : "click_under_download_btn", ReferStore.getRefer(getContext()), video.getId());
            if (video.rank == 2)
                return;
            if (video.rank == 4)
                return;
        }
        DownloadEventReport.reportDetailPlayDownloadClick();
        shareVideo(video);
    }

    private void shareVideo(final UGCVideo video) {
        // Image items start downloading at once. Videos first pass a permission request with a
        // settings fallback, and only onGranted clears the progress and starts the download.
        // Setting rank 2 before starting makes downloadVideo ignore further taps while it runs.
        if (TextUtils.equals("img", video.source)) {
            video.rank = 2;
            ShareActions.downloadForShare(video, (Activity) context,
                    ReferStore.getRefer(context), "detail_bottom_button", this);
            return;
        }
        PermissionUtils.requestWithSettingsFallback((Activity) context, new ComponentCallback() {
            @Override
            public void onGranted() {
                rightBarView.resetDownloadProgress();
                video.rank = 2;
                ShareActions.shareWithPermission(video, (Activity) context,
                        ReferStore.getRefer(context),
                        "detail_bottom_button", 4, RightBarPresenter.this);
            }
        });
    }

    /**
     * Adds like-state notice to the shared video callbacks.
     */
    public interface RightBarListener extends VideoContentCallback {
        void onLikeStateChanged(boolean isLike);
    }

    @Override
    public void onDownloadSuccess(String fileId, String taskId) {
        if (!isCurrentVideo(fileId)) {
            return;
        }
        if (videoHolder.getVideo() != null) {
            // Success also hands the task to ShareActions so the downloaded file continues into
            // the video's share channel.
            ShareActions.onDownloadSuccess(taskId, videoHolder
                            .getVideo(), (Activity) context,
                    videoHolder.getVideo().getShareChannel(),
                    "detail_more_download");
            // The download count rises only on the first success, before rank becomes 4, so
            // repeated success callbacks do not count twice. For example, "7" becomes "8". A
            // non-empty count must be decimal text.
            if (videoHolder.getVideo().rank != 4) {
                String downloadCount = videoHolder.getVideo().getDownloadCount();
                if (!TextUtils.isEmpty(downloadCount)) {
                    int count = Integer.valueOf(downloadCount);
                    videoHolder.getVideo().setDownloadCount(String.valueOf(count + 1));
                }
            }
            videoHolder.getVideo().rank = 4;
        }
        rightBarView.setDownloadSuccess(videoHolder.getVideo());
        DownloadEventReport.reportDetailPlayAction("download_success", "common", "");
    }

    @Override
    public void onDownloadFailed(String fileId, int failedCode, String failedMessage) {
        if (!isCurrentVideo(fileId)) {
            return;
        }
        if (videoHolder.getVideo() != null) {
            videoHolder.getVideo().rank = 3;
            Activity activity = (Activity) context;
            // The failure toast appears only while the activity is still alive.
            if (activity != null && !activity.isFinishing() &&
                    TextUtils.equals(fileId, videoHolder.getVideo().getDownloadUrl()))
                ToastUtils.showShortRes(R.string.ugc_share_download_fail);
            ShareActions.trackDownloadEvent("detail_more_download", "fail", videoHolder.getVideo().getShareChannel(), videoHolder.getVideo().getId());
        }
        DownloadEventReport.reportDetailPlayAction("download_fail", "common", "");
        // Rank 3 set above passes the checks in downloadVideo, so a later tap starts a new
        // download.
        rightBarView.showDownloadPending();
    }

    @Override
    public void onDownloadCancelled(String fileId) {
        if (!isCurrentVideo(fileId)) {
            return;
        }
        if (videoHolder.getVideo() != null) {
            videoHolder.getVideo().rank = 3;
            ShareActions.trackDownloadEvent("detail_more_download", "cancel", videoHolder.getVideo().getShareChannel(), videoHolder.getVideo().getId());
        }
        rightBarView.showDownloadPending();
    }

    @Override
    public void onDownloadProgress(String fileId, long total, long downloaded) {
        if (!isCurrentVideo(fileId)) {
            return;
        }
        if (total > 0) {
            // Multiplying before dividing keeps the long result exact: 512 of 2048 bytes gives
            // 51200 / 2048 = 25. A total of zero or less skips the update, which avoids dividing
            // by zero.
            int pro = (int) (downloaded * 100 / total);
            rightBarView.setDownloadProgress(pro);
        }
    }

    /**
     * Callbacks arrive for any download task. Only those keyed by the current video's download URL
     * are handled.
     */
    private boolean isCurrentVideo(String fileId) {
        return videoHolder != null && videoHolder.getVideo() != null &&
                TextUtils.equals(fileId, videoHolder.getVideo().getDownloadUrl());
    }
}
