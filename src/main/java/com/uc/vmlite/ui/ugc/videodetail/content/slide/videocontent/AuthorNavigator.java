/*
 * Opens the profile of a video's uploader, or of the merged-video user when isForward is set,
 * after reporting the author click. An empty or "0" id shows an anonymous-author toast instead.
 * When the detail page came from an author's video list, the detail activity is finished after
 * opening too.
 */
package com.uc.vmlite.ui.ugc.videodetail.content.slide.videocontent;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.uc.vmlite.R;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.entity.UGCUserDetail;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.stat.ReferStore;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.detailduet.action.FollowStats;
import com.uc.vmlite.ui.ugc.userinfo.UserInfoActivity;
import com.uc.vmlite.utils.ToastUtils;

/**
 * The helper for navigation relative actions: open author profile...
 */
public class AuthorNavigator {

    public static void openAuthorProfile(Context context, UGCVideo video, UGCUserDetail user, boolean isForward, String detailVideoSource) {
        // The click is reported even when video is null and nothing opens.
        FollowStats.reportAuthorClick(detailVideoSource);
        if (video == null) {
            return;
        }
        String userId = isForward ? video.getMergeVideoUid() : video.getUploaderUid();
        if (TextUtils.isEmpty(userId) || "0".equals(userId)) {
            ToastUtils.showShortRes(R.string.ugc_video_anonymous_detail_tip);
        } else {
            NavigationUtils.openUserInfo(context, userId, user, "UGCDuetFeed");

            if ("author_video_list".equals(ReferStore.getRefer(context))) {
                //destroy the author page too when the video was opened from its video list
                Activity topActivity = BaseApplication.getInstance().getPreviousActivity();
                // Only a preceding UserInfoActivity is closed; any other previous activity stays.
                if (topActivity instanceof UserInfoActivity) {
                    topActivity.finish();
                }
                ((Activity) context).finish();
            }
        }
    }
}
