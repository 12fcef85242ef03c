package com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.model;

import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.CommentCallback;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.CommentLoadCallback;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.ItemUpdateListener;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.SubmitCallback;

/**
 * 数据层约束
 */
public interface CommentDataSource<T> {
    /**
     * @return 获取评论所在的视频
     */
    UGCVideo getVideo();

    /**
     * 设置评论所在的视频信息
     */
    void setVideo(UGCVideo video);

    /**
     * 发送评论
     */
    void submitComment(CommentItem vo, SubmitCallback callback);

    /**
     * 加载评论
     */
    void loadTopComments(CommentCallback<T> callback);

    /**
     * 按评论ID加载评论
     */
    void loadCommentsById(String commentId, CommentCallback<T> callback);

    /**
     * 发送评论或回复
     */
    void addReply(String commentId, CommentItem replyItem, ItemUpdateListener<T> callback);

    /**
     * 加载更多评论
     */
    void loadMoreComments(String groupCommentId, CommentCallback<T> callback);

    /**
     * 删除评论
     */
    void deleteComment(int position, CommentItem item, CommentLoadCallback<T> callback);

    /**
     * 收起评论组
     */
    void collapseGroup(int groupStart, T flagItem, CommentGroupListener callback);


    /**
     * 展开更多回复
     */
    void loadMoreInGroup(int groupStart, T flagItems, CommentGroupListener callback);
}
