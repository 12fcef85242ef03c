/*
 * A reply row: the comment fields plus the root comment it belongs to, the user it answers, and
 * extra request data. The parser fills the root id from the top comment's cid and the reply-to
 * fields from replyto. submitComment sends extraInfo where addReply sends a parent comment id.
 */
package com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.model;

public class ReplyItem extends CommentItem {
    private String replyToNickname = "";
    private String rootCommentId = ""; //所属哪条评论
    private String replyToUserId = "";
    private boolean pending = false;
    private String extraInfo = ""; //存放请求服务端需要的额外的数据

    public void setReplyToNickname(String replyToNickname) {
        this.replyToNickname = replyToNickname;
    }

    public String getReplyToNickname() {
        return replyToNickname;
    }

    public void setReplyToUserId(String replyToUserId) {
        this.replyToUserId = replyToUserId;
    }

    public String getReplyToUserId() {
        return this.replyToUserId;
    }

    public void setRootCommentId(String rootCommentId) {
        this.rootCommentId = rootCommentId;
    }

    public String getRootCommentId() {
        return this.rootCommentId;
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public boolean isPending() {
        return this.pending;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getExtraInfo() {
        return this.extraInfo;
    }

    /**
     * Equality adds the root comment id and the reply-to user id to CommentItem's checks, so a
     * ReplyItem never equals a plain CommentItem passed in here.
     */
    @Override
    public boolean equals(Object o) {
        if (!super.equals(o) || !(o instanceof ReplyItem)) {
            return false;
        }
        ReplyItem item = (ReplyItem) o;
        return this.rootCommentId.equals(item.getRootCommentId()) && this.replyToUserId.equals(item.getReplyToUserId());
    }
}
