package com.uc.vmlite.ui.ugc.videodetail.comment;

import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.model.CommentItem;
import com.uc.vmlite.utils.LogUtils;
import com.uc.vmlite.utils.ToastUtils;

import java.util.List;

/**
 * Helpers of the detail page's comment panel.
 */
public class CommentUtil {

    /**
     * Logs a failed comment request and tells the user with the given message.
     */
    public static void logException(Exception error, int messageRes) {
        LogUtils.error(error, "comment request failed");
        ToastUtils.showShortRes(messageRes);
    }

    /**
     * The index of the comment with the given id, or -1 when the list does not hold it.
     */
    public static int indexOfComment(String commentId, List<CommentItem> items) {
        for (int i = 0; i < items.size(); i++) {
            if (TextUtils.equals(commentId, items.get(i).getCommentId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Rows are rebound in place when a comment's status changes, so changes are not cross-faded.
     */
    public static RecyclerView.ItemAnimator createAnimator() {
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setSupportsChangeAnimations(false);
        return animator;
    }
}
