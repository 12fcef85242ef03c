package com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment;

import java.util.List;

/**
 * 二级评论拉取回调
 */
public interface CommentLoadCallback<K> {
    /**
     * position receives the status code passed on by the repository's reply load, not a list
     * index.
     */
    void onLoaded(List<K> moreReplies, int position);
    void onError(Exception e);
}
