/*
 * Static helpers that log share analytics events and, for the detail and upload screens only, send
 * a server report of a completed share. Each method builds one event from its arguments and logs
 * channels through their toString form.
 */
package com.uc.vmlite.share;

import android.text.TextUtils;

import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.entity.event.UGCVideoShareEvent;
import com.uc.vmlite.network.request.ShareReportRequest;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.utils.DeviceUtils;

import org.greenrobot.eventbus.EventBus;

public class ShareStat {
    public static void reportShareTypeClick(String scene, ShareTypes.ShareChannel channel, int shareType, boolean isDuet, String refer) {
        // The duet flag is logged as "1" or "0", and the share type is boxed as an Integer.
        Analytics.getInstance()
                .logEvent("share_type_click", "scene", scene, "platform", channel.toString(), "key_share_type", Integer.valueOf(shareType),
                "duet", isDuet ? "1" : "0", "refer", refer);
    }

    public static void reportVideoShared(UGCVideo video, String platform, int shareType, String from) {
        // A null video or one with no id skips both the server request and the event-bus post.
        if (video == null || TextUtils.isEmpty(video.getId())) {
            return;
        }
        // only video detail and upload pages report the share to the server
        if (!"UGCVideoDetail".equals(from) && !"ugc_upload_video".equals(from)) {
            return;
        }
        // The report request is fired first, and then a share event carrying the video id is
        // posted so that bus subscribers hear of the share.
        ShareReportRequest.create(platform, shareType, video.getUploaderUid(), video.getId(), video.getShareChannel(), video.getSource()).execute();
        EventBus.getDefault().post(new UGCVideoShareEvent(video.getId()));
    }

    public static void reportShare(ShareTypes.ShareChannel channel, String type, String scene, String value, String duet) {
        Analytics.getInstance()
                .logEvent("share", "type", type, "platform", channel.toString(), "scene", scene, "value", value, "topic_id", value, "duet", duet);
    }

    private static void reportSharePlatform(ShareTypes.ShareChannel channel, String videoId, String refer, String scene, int actionType, int install) {
        Analytics.getInstance()
                .logEvent("video_share_platform", "platform", channel.toString(), "video_id", videoId, "refer", refer, "scene", scene,
                "action_type", Integer.valueOf(actionType), "install", Integer.valueOf(install));
    }

    public static void reportWhatsAppShare(String videoId, String refer, String scene) {
        // install is 1 or 0 from a live package check at call time; the Facebook variant below
        // always passes 1 with no check.
        int install = DeviceUtils.isPackageInstalled(BaseApplication.getAppContext(), "com.whatsapp") ? 1 : 0;
        reportSharePlatform(ShareTypes.ShareChannel.WhatsApp, videoId, refer, scene, 2, install);
    }

    public static void reportFacebookShare(String videoId, String refer, String scene) {
        reportSharePlatform(ShareTypes.ShareChannel.Facebook, videoId, refer, scene, 2, 1);
    }

    public static void reportShareCancel(String scene, int cancelType, String duet) {
        Analytics.getInstance()
                .logEvent("share_cancel", "scene", "UGCVideoDetail", "cancel_share_type", Integer.valueOf(0), "duet", duet);
    }
}
