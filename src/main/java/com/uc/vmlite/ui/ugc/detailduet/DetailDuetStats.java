/*
 * Logs like, dislike and detail-click analytics events for a UGC video. Like and dislike carry the
 * current uid, refer and several video fields under one event name. Detail click logs the refer
 * and a video id that falls back to empty.
 */
package com.uc.vmlite.ui.ugc.detailduet;

import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.UgcFeedParser;

public class DetailDuetStats {
    /**
     * The video must be non-null because getId and its fields are read directly; the video's
     * comment, reason and score go into the abtag, zipper and ipl666 keys.
     */
    public static void reportLike(UGCVideo ugcVideo, String refer) {
        Analytics.getInstance().logEvent("ugc_video",
                "action", "video_like",
                "uid", UgcFeedParser.getCurrentUid(),
                "video_id", ugcVideo.getId(),
                "refer", refer,
                "abtag", ugcVideo.comment,
                "zipper", ugcVideo.reason,
                "ipl666", ugcVideo.score);
    }
    public static void reportDislike(UGCVideo ugcVideo, String refer) {
        Analytics.getInstance().logEvent("ugc_video",
                "action", "video_dislike",
                "uid", UgcFeedParser.getCurrentUid(),
                "video_id", ugcVideo.getId(),
                "refer", refer,
                "abtag", ugcVideo.comment,
                "zipper", ugcVideo.reason,
                "ipl666", ugcVideo.score);
    }
    /**
     * Unlike the like and dislike reports, a null video is accepted here, because the id comes
     * through getVideoIdOrEmpty and becomes "".
     */
    public static void reportDetailClick(UGCVideo video, String refer) {
        Analytics.getInstance().logEvent("video_detail_click",
                "refer", refer,
                "video_id", DetailDuetUtils.getVideoIdOrEmpty(video));
    }
}
