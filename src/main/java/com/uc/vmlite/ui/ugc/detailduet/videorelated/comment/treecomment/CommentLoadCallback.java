package com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment;

import java.util.List;

/**
 * 二级评论拉取回调
 */
public interface CommentLoadCallback<K> {
    /**
     * position receives, after a delete, the removed reply's cache index (-1 for a top comment),
     * not a list index.
     */
    void onLoaded(List<K> moreReplies, int position);
    void onError(Exception e);
}
