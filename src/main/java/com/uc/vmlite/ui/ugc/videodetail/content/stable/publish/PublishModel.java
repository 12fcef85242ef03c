/*
 * Keeps the reply target for the bound video and fetches the comment permission for that video and
 * its uploader. bindVideo clears the reply before storing the new video. requestPublish does
 * nothing until a video is bound. Its result goes to onHintChanged and errors go to onReset, and
 * both are skipped when the callback is null.
 */
package com.uc.vmlite.ui.ugc.videodetail.content.stable.publish;

import com.uc.vmlite.network.BaseRequest.Callback2;
import com.uc.vmlite.network.BaseRequest.Result;
import com.uc.vmlite.m.request.CommentPermissionRequest;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.model.CommentItem;
import com.uc.vmlite.ui.ugc.videodetail.content.VideoContentHolder;

class PublishModel extends VideoContentHolder {
    private int replyPosition;
    private CommentItem replyComment;

    public void bindVideo(UGCVideo video) {
        clearReply();
        setVideo(video);
    }

    public void setReplyTarget(int position, CommentItem comment) {
        replyPosition = position;
        replyComment = comment;
    }

    public CommentItem getReplyComment() {
        return replyComment;
    }

    private void clearReply() {
        // -1 marks that no reply position is set.
        replyPosition = -1;
        replyComment = null;
    }

    public void requestPublish(PublishCallback callback) {
        UGCVideo video = getVideo();
        if (video == null) {
            return;
        }
        CommentPermissionRequest request = CommentPermissionRequest.fetchCommentPermission(video.getId(), video.getUploaderUid(), new Callback2() {
            @Override
            public void onSuccess(Result result) {
                // Assumes the request always delivers a CommentPermission as its data; any other
                // type fails the cast.
                CommentPermissionRequest.CommentPermission permission = (CommentPermissionRequest.CommentPermission) result.data;
                if (callback != null) {
                    callback.onHintChanged(permission.msg, permission.canComment);
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onReset();
                }
            }
        });
        request.execute();
    }

    public interface PublishCallback {
        void onReset();

        void onHintChanged(String msg, boolean canComment);
    }
}
