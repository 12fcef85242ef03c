/*
 * Callbacks that the comment list's rows send to their host, each carrying the row's data position
 * and the item it was bound with.
 */
package com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment;

import android.view.View;

import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.model.CommentItem;

public interface CommentActionListener {
    /*加载、展开 更多评论*/
    void onCommentAction(int position, CommentItem item);

    /*点击头像或用户名*/
    void onUserClick(int position, CommentItem item, boolean parent);

    /*长按评论*/
    void onCommentLongClick(int position, View view, CommentItem item);

}
