/*
 * Logs an avatar click as a "ugc_video" analytics event carrying the viewed user's id and the
 * referring source.
 */
package com.uc.vmlite.ui.ugc.userinfo.detailinfo;

import com.uc.vmlite.common.Analytics;

public class AvatarClickTracker {
    private static final String CATEGORY = "ugc_video";

    public static void reportAvatarClick(String uid, String refer) {
        Analytics.getInstance().logEvent(CATEGORY, "action", "avatar_click",
                "uid", uid, "refer", refer);
    }
}
