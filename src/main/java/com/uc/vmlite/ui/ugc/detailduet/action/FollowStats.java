/*
 * Logs follow-related analytics: a follow-start event built from the video's uploader, id and
 * fields plus the context's scene and refer, and an author-click event carrying only a type.
 */
package com.uc.vmlite.ui.ugc.detailduet.action;

import android.content.Context;

import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.stat.ReferStore;
import com.uc.vmlite.ui.ugc.UGCVideo;

public class FollowStats {
    /**
     * The video must be non-null, since its getters and fields are read directly.
     */
    public static void reportFollowStart(Context context, UGCVideo video) {
        Analytics.getInstance().logEvent("ugc_follow",
                "action", "start_follow",
                "uid", video.getUploaderUid(),
                "vid", video.getId(),
                "scene", ReferStore.getScene(context),
                "refer", ReferStore.getRefer(context),
                "abtag", video.comment,
                "zipper", video.reason);
    }

    public static void reportAuthorClick(final String type) {
        Analytics.getInstance().logEvent("video_detail_to_author",
                "type", type);
    }
}
