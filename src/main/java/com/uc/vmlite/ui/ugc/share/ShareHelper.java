package com.uc.vmlite.ui.ugc.share;

import android.content.Context;

import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.share.ShareConfig;
import com.uc.vmlite.share.ShareLauncher;
import com.uc.vmlite.share.ShareReport;
import com.uc.vmlite.share.ShareTracker;
import com.uc.vmlite.share.ShareTypes;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.UgcFeedParser;
import com.uc.vmlite.ui.ugc.videodetail.content.VideoContentUtils;
import com.uc.vmlite.ui.ugc.videodetail.content.slide.videocontent.VideoContentCallback;

/**
 * 视频分享
 */
public class ShareHelper {

    public static boolean shareVideo(Context context, UGCVideo video, String pageId, String feedTabId,
                                     VideoContentCallback videoContentCallback) {
        if (video == null) return false;
        Analytics.getInstance().logEvent("ugc_video",
                "action", "video_click_share",
                "uid", UgcFeedParser.getCurrentUid(),
                "video_id", video.getId(),
                "refer", pageId,
                "scene", feedTabId,
                "abtag", video.comment,
                "zipper", video.reason);
        Analytics.getInstance().logEvent("ugc_video_share", "uid", UgcFeedParser.getCurrentUid(), "video_id", video.getId(),
                "refer", pageId, "scene", feedTabId, "abtag", video.comment, "zipper", video.reason);
        String clickFrom = VideoContentUtils.isImageContent(video) ? ShareReport.picMore : ShareReport.playMore;
        ShareLauncher shareLauncher = new ShareLauncher(context, ShareConfig.builder()
                .setContentType(ShareTypes.ShareContentType.ugc_video)
                .setPageName("UGCVideoDetail")
                .setClickFrom(clickFrom)
                .setTitle(video.getTitle()).setVideoId(video.getId())
                .setVideo(video).build());
        return shareLauncher.shareTo(videoContentCallback);
    }

    public static void shareToWhatsApp(Context context, UGCVideo video, String pageId, String feedTabId, String clickFrom,
                                       VideoContentCallback videoContentCallback) {
        if (video == null)
            return;
        ShareReport.reportShareClick(clickFrom + "_" + ShareTypes.ShareChannel.WhatsApp.name(), video.getId(),
                ShareTypes.ShareChannel.WhatsApp.name());
        ShareTracker.trackWhatsAppShare(video.getId(), pageId, feedTabId);
        ShareLauncher shareLauncher = new ShareLauncher(context, ShareConfig.builder()
                .setContentType(ShareTypes.ShareContentType.ugc_video)
                .setPageName("UGCVideoDetail")
                .setClickFrom(clickFrom)
                .setVideoId(video.getId()).setTitle(video.getTitle())
                .setVideo(video).build());
        shareLauncher.reportShare(videoContentCallback);
    }

    public static void shareToFacebook(Context context, UGCVideo video, String pageId, String feedTabId, String clickFrom) {
        if (video == null)
            return;
        ShareReport.reportShareClick(clickFrom + "_" + ShareTypes.ShareChannel.Facebook.name(), video.getId(),
                ShareTypes.ShareChannel.Facebook.name());
        ShareTracker.trackFacebookShare(video.getId(), pageId, feedTabId);
        ShareLauncher shareLauncher = new ShareLauncher(context, ShareConfig.builder()
                .setContentType(ShareTypes.ShareContentType.ugc_video)
                .setPageName("UGCVideoDetail")
                .setClickFrom(clickFrom)
                .setVideoId(video.getId()).setTitle(video.getTitle())
                .setVideo(video).build());
        shareLauncher.shareViaFacebook();
    }
}
