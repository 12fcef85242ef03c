/*
 * Entry points for sharing a UGC video through a generic link sheet, WhatsApp or Facebook. Each
 * method first logs its analytics, then builds a ShareConfig with the video, its id and its title,
 * and hands it to the share module's ShareHelper, which performs the share. All three return early
 * on a null video without logging anything. The WhatsApp and Facebook paths take the click source
 * from the caller, while the generic path derives it from whether the video is image content.
 */
package com.uc.vmlite.ui.ugc.share;

import android.content.Context;

import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.share.ShareConfig;
import com.uc.vmlite.share.ShareReport;
import com.uc.vmlite.share.ShareStat;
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
        // A null video returns false before any logging.
        if (video == null) return false;
        // One click logs two events: a ugc_video event with action video_click_share, and a
        // separate ugc_video_share event with the same fields. The video's comment and reason
        // fields are sent as abtag and zipper.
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
        // Image content is reported as picMore and everything else as playMore; this source goes
        // into the config below.
        String clickFrom = VideoContentUtils.isImageContent(video) ? ShareReport.picMore : ShareReport.playMore;
        // The share module class has the same simple name as this one, so it is written fully
        // qualified.
        com.uc.vmlite.share.ShareHelper shareLauncher = new com.uc.vmlite.share.ShareHelper(context, ShareConfig.builder()
                .setShareType(ShareTypes.ShareContentType.ugc_video)
                .setShareFrom("UGCVideoDetail")
                .setShareSource(clickFrom)
                .setShareMsg(video.getTitle()).setShareValue(video.getId())
                .setUgcVideo(video).build());
        // Returns whatever the link sheet reports; the content callback is handed on to it.
        return shareLauncher.showLinkSheet(videoContentCallback);
    }

    public static void shareToWhatsApp(Context context, UGCVideo video, String pageId, String feedTabId, String clickFrom,
                                       VideoContentCallback videoContentCallback) {
        if (video == null)
            return;
        // The click key joins the caller's source and the channel name. For example, a source of
        // detail gives detail_WhatsApp.
        ShareReport.reportShareClick(clickFrom + "_" + ShareTypes.ShareChannel.WhatsApp.name(), video.getId(),
                ShareTypes.ShareChannel.WhatsApp.name());
        // Besides the click report, a WhatsApp-specific statistic records the page and tab.
        ShareStat.reportWhatsAppShare(video.getId(), pageId, feedTabId);
        com.uc.vmlite.share.ShareHelper shareLauncher = new com.uc.vmlite.share.ShareHelper(context, ShareConfig.builder()
                .setShareType(ShareTypes.ShareContentType.ugc_video)
                .setShareFrom("UGCVideoDetail")
                .setShareSource(clickFrom)
                .setShareValue(video.getId()).setShareMsg(video.getTitle())
                .setUgcVideo(video).build());
        // Unlike the link sheet, the result of this share is not returned.
        shareLauncher.shareViaWhatsApp(videoContentCallback);
    }

    public static void shareToFacebook(Context context, UGCVideo video, String pageId, String feedTabId, String clickFrom) {
        if (video == null)
            return;
        ShareReport.reportShareClick(clickFrom + "_" + ShareTypes.ShareChannel.Facebook.name(), video.getId(),
                ShareTypes.ShareChannel.Facebook.name());
        ShareStat.reportFacebookShare(video.getId(), pageId, feedTabId);
        com.uc.vmlite.share.ShareHelper shareLauncher = new com.uc.vmlite.share.ShareHelper(context, ShareConfig.builder()
                .setShareType(ShareTypes.ShareContentType.ugc_video)
                .setShareFrom("UGCVideoDetail")
                .setShareSource(clickFrom)
                .setShareValue(video.getId()).setShareMsg(video.getTitle())
                .setUgcVideo(video).build());
        // The Facebook path takes no content callback and passes none to the launcher.
        shareLauncher.shareViaFacebook();
    }
}
