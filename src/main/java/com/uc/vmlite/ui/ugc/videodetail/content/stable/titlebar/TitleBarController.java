/*
 * Runs the detail page's title bar: it builds the bar's view, receives the bar's click events and
 * turns them into actions. A back click records close type 1 and sends event 7 up the chain, and a
 * more click starts sharing and reports completion to the video-content callback. Sharing and
 * reporting both use the video last passed to setVideo, which also decides whether the more button
 * shows. Reporting needs a logged-in user and otherwise shows a login dialog whose callback opens
 * the report web page.
 */
package com.uc.vmlite.ui.ugc.videodetail.content.stable.titlebar;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.uc.vmlite.R;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.stat.ReferStore;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.share.ShareHelper;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainData;
import com.uc.vmlite.ui.ugc.videodetail.chain.ChainNode;
import com.uc.vmlite.ui.ugc.videodetail.content.BaseVideoContent;
import com.uc.vmlite.ui.ugc.videodetail.content.slide.videocontent.VideoContentCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Description: 详情页内容Controller，主要处理转发事件
 */

public class TitleBarController extends BaseVideoContent implements TitleBarBinding.Listener {

    private VideoHolder videoHolder;
    private ChainNode eventSender;
    private TitleBarBinding binding;
    private TitleBarView titleBarView;
    private VideoContentCallback videoContent;

    public TitleBarController(Context context, ChainNode eventSender, VideoContentCallback videoContent) {
        super(context);
        this.eventSender = eventSender;
        videoHolder = new VideoHolder();
        // The view gets this controller as its click listener, so its clicks arrive in onEvent.
        titleBarView = new TitleBarView(context, this);
        binding = new TitleBarBinding(this, videoContent);
        this.videoContent = videoContent;
    }

    @Override
    public View getInteractionView() {
        return titleBarView;
    }

    public void setVideo(UGCVideo ugcVideo) {
        videoHolder.setVideo(ugcVideo);
        // The more button's visibility is recomputed on every video change, including a null
        // video.
        updateTitleBar(ugcVideo);
    }

    @Override
    public void onEvent(int eventId, Map<String, Object> params) {
        switch (eventId) {
            case R.id.iv_detail_content_titlebar_back:
                // The close type is stored before the close event is dispatched.
                ReferStore.putInt(context, "close_type", 1);
                // 7: 关闭页面
                eventSender.dispatch(7, null);
                break;
            case R.id.iv_detail_content_more:
                // onActionCompleted runs only when shareVideo returns true, the same as in
                // onMoreClick.
                if (ShareHelper.shareVideo(context, videoHolder.getVideo(), ReferStore.getRefer(context), ReferStore.getScene(context), videoContent)) {
                    videoContent.onActionCompleted();
                }
                break;
            default:
        }
    }

    /**
     * Sends event 10 with the current video under the key "video"; the value is whatever the
     * holder returns, including null.
     */
    public void reportVideoEvent() {
        ChainData data = ChainData.create();
        data.put("video", videoHolder.getVideo());
        // 10: 举报视频
        eventSender.dispatch(10, data);
    }

    public void onMoreClick() {
        if (ShareHelper.shareVideo(context, videoHolder.getVideo(), ReferStore.getRefer(context), ReferStore.getScene(context), videoContent)) {
            videoContent.onActionCompleted();
        }
    }

    private void updateTitleBar(UGCVideo video) {
        // For example, a local-source video or one whose share channel is "download_manager" hides
        // the button, and so does a null video; the constant-first equals also copes with a null
        // channel.
        if (video == null || video.isLocalSource() || "download_manager".equals(video.getShareChannel())) {
            titleBarView.hideMoreButton(); // hide more button for local video or download manager
        } else {
            titleBarView.showMoreButton(); // show more button for normal video
        }
    }

    public void onReportClick() {
        final UGCVideo video = videoHolder.getVideo();
        if (video == null) return;
        if (!LoginHelper.isLoggedIn()) {
            Map<String, Object> map = new HashMap<>();
            map.put("click_from", "detail_report");
            // The cast requires the context to be an Activity; the lambda captures this video, so
            // a later setVideo does not change what gets reported.
            LoginHelper.showLoginDialog((Activity) context, map, (dialog) -> onReportConfirmed(video, dialog));
            // Called right after the dialog is shown, not after login finishes.
            videoContent.onActionCompleted();
        } else {
            openReportPage(video);
        }
    }

    private void onReportConfirmed(final UGCVideo video, DialogInterface dialog) {
        videoContent.onLoginDismissed();
        openReportPage(video);
    }

    private void openReportPage(UGCVideo video) {
        // For example, video id 42 gives the report URL followed by "?id=42"; the empty strings
        // and false are passed as they are.
        String url = ApiUrls.getVideoReportUrl() + "?id=" + video.getId();
        NavigationUtils.openUgcWebView(context, url, "", "", false , ReferStore.getScene(context));
    }
}
