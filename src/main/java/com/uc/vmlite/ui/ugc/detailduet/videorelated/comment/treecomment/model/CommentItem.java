/*
 * Holds the data for one comment row and is also the base of ReplyItem; every string field starts
 * as an empty string rather than null. CommentRepository changes the status: a comment posted
 * locally moves from 3 to 2 on success or to 1 on failure, and status 1 also lets a comment be
 * deleted without a request.
 */
package com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.model;

public class CommentItem extends CommentKey {

    private String commentId = "";
    private String body = "";
    private String time = ""; //评论时间
    private String userId = "";
    private String nickname = "";
    private String avatarUrl = "";
    private int status = 0; //0 normal 1 fail 2 success 3 sending


    public void setCommentId(String commentId) {
        this.commentId = commentId;
    }

    public String getCommentId() {
        return this.commentId;
    }


    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }


    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }


    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return this.userId;
    }


    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return this.nickname;
    }


    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Two items are equal when their type, video id, comment id and author id all match; body,
     * time, nickname, avatar and status are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (!super.equals(o) || !(o instanceof CommentItem)) {
            return false;
        }
        CommentItem item = ((CommentItem) o);
        return this.commentId.equals(item.getCommentId()) && this.userId.equals(item.getUserId());
    }
}
