/*
 * Logs ugc_video analytics events for like and dislike. Each event is tagged with the current user
 * id and with the video id, refer, abtag and zipper values held in this class's static fields.
 */
package com.uc.vmlite.ui.ugc.like;

import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.ui.ugc.UgcFeedParser;

public class LikeStats {

    private static String videoId = "", refer = "", abtag = "", zipper = "";

    static void reportLike() {
        Analytics.getInstance().logEvent("ugc_video",
                "action", "video_like",
                "uid", UgcFeedParser.getCurrentUid(),
                "video_id", videoId,
                "refer", refer, "abtag", abtag, "zipper", zipper);
    }

    static void reportDislike() {
        Analytics.getInstance().logEvent("ugc_video",
                "action", "video_dislike",
                "uid", UgcFeedParser.getCurrentUid(),
                "video_id", videoId,
                "refer", refer, "abtag", abtag, "zipper", zipper);
    }
}
