package com.uc.vmlite.entity;

import android.text.TextUtils;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A comment on a video, with its author and, for a reply, the comment it answers.
 */
public class UGCComment implements Serializable {
    private static final long serialVersionUID = -2091937845361327311L;

    public String mVideoID;
    public String mCommentID;
    public String mCommentContent;
    public String mTime;
    public String mUserID;
    public String mName;
    public String mAvatar;
    /** The comment this one replies to; null for a comment on the video itself. */
    public UGCComment mRepliedComment;

    /**
     * Reads a comment of the server: vid, cid, body, tm, the author in "userinfo" (uid, nick,
     * avatar) and the answered comment in "replyto". Returns null for null or a comment without
     * a cid.
     */
    public static UGCComment parserUGCCommentFromJson(JSONObject json) {
        if (json == null || TextUtils.isEmpty(json.optString("cid"))) {
            return null;
        }
        UGCComment comment = readComment(json);
        JSONObject replyTo = json.optJSONObject("replyto");
        if (replyTo != null) {
            comment.mRepliedComment = readComment(replyTo);
        }
        return comment;
    }

    private static UGCComment readComment(JSONObject json) {
        UGCComment comment = new UGCComment();
        comment.mVideoID = json.optString("vid");
        comment.mCommentID = json.optString("cid");
        comment.mCommentContent = json.optString("body");
        comment.mTime = json.optString("tm");
        JSONObject user = json.optJSONObject("userinfo");
        if (user != null) {
            comment.mUserID = user.optString("uid");
            comment.mName = user.optString("nick");
            comment.mAvatar = user.optString("avatar");
        } else {
            comment.mUserID = json.optString("uid");
            comment.mName = json.optString("nick");
            comment.mAvatar = json.optString("avatar");
        }
        return comment;
    }
}
