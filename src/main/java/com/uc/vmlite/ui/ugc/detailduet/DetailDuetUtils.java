/*
 * Null-tolerant helpers for the detail page: a video id that defaults to empty, and checks for
 * whether a video is the logged-in user's own and whether an author or commenter is on the block
 * list. Each check returns false for a null argument.
 */
package com.uc.vmlite.ui.ugc.detailduet;

import android.text.TextUtils;

import com.uc.vmlite.R;
import com.uc.vmlite.blocklist.UserBlockManager;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.model.CommentItem;

public class DetailDuetUtils {
    /**
     * Resolved once in the static initializer, so the application context must be available when
     * this class is first loaded.
     */
    private static final int defaultCoverColor = BaseApplication.getAppContext().getResources()
            .getColor(R.color.ugc_default_video_cover_color);

    /**
     * 获取videoID
     */
    public static String getVideoIdOrEmpty(UGCVideo video) {
        return null != video ? video.getId() : "";
    }

    /**
     * 判断是否是自己发布的视频
     */
    public static boolean isSelfVideo(UGCVideo video) {
        // Stays empty when logged out, and an empty uid makes the method return false before the
        // video is looked at.
        String uid = "";
        if (LoginHelper.isLoggedIn()) {
            uid = LoginHelper.getUid();
        }
        if (TextUtils.isEmpty(uid)) {
            return false;
        }
        return null != video && uid.equals(video.getUploaderUid());
    }

    /**
     * 获取作者是否是拉黑的用户
     */
    public static boolean isAuthorBlocked(UGCVideo video) {
        return null != video && UserBlockManager.getInstance().isBeenBlocked(video.getUploaderUid());
    }

    public static boolean isCommentBlocked(CommentItem item) {
        return null != item && UserBlockManager.getInstance().isBeenBlocked(item.getUserId());
    }

    /**
     * False for null; otherwise the inverse of isAuthorBlocked, which has already handled the null
     * case itself.
     */
    public static boolean isAuthorAllowed(UGCVideo video) {
        return null != video && !isAuthorBlocked(video);
    }
}
