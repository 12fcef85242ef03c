/*
 * Turns one JSON object into a flat list: the top comment comes first with type 0, followed by
 * each entry of its replys array as a ReplyItem with type 1, in array order. Every reply's root id
 * is the top comment's cid. A null object gives an empty list, and a parse error stops at the
 * failing reply and returns what was built so far. Missing string fields, and a missing userinfo
 * or replyto object, leave the item's empty-string defaults in place.
 */
package com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentParser {

    public static List<CommentItem> parseComments(JSONObject jsonObject) {
        List<CommentItem> comments = new ArrayList<>();
        if (jsonObject == null) {
            return comments;
        }
        try {
            addRootComment(comments, jsonObject);
            addReplies(comments, jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return comments;
    }

    private static void addRootComment(List<CommentItem> comments, JSONObject jsonObject) {
        comments.add(parseRootComment(jsonObject));
    }

    private static void addReplies(List<CommentItem> comments, JSONObject jsonObject) throws JSONException {
        // A missing or empty replys array leaves the list holding only the root.
        JSONArray replysArray = jsonObject.optJSONArray("replys");
        if (replysArray == null || replysArray.length() <= 0) {
            return;
        }
        // Index 0 is the root added just before, and its cid becomes the root id of every reply.
        String rootCommentId = comments.get(0).getCommentId();
        for (int i = 0; i < replysArray.length(); i++) {
            // getJSONObject throws JSONException when an entry is not an object; parseComments
            // catches it and keeps the replies parsed before that entry.
            JSONObject replyItem = replysArray.getJSONObject(i);
            comments.add(parseReply(replyItem, rootCommentId));
        }
    }

    private static CommentItem parseRootComment(JSONObject jsonObject) {
        CommentItem rootComment = new CommentItem();
        fillCommentFields(rootComment, jsonObject);
        return rootComment;
    }

    private static ReplyItem parseReply(JSONObject jsonObject, String rootId) {
        ReplyItem reply = new ReplyItem();
        // The common fields must be filled first because they set type 0; fillReplyFields then
        // overwrites the type with 1.
        fillCommentFields(reply, jsonObject);
        fillReplyFields(reply, jsonObject, rootId);
        return reply;
    }

    private static void fillCommentFields(CommentItem rootComment, JSONObject jsonObject) {
        rootComment.setType(0);
        // optString gives an empty string for a missing key, so none of these fields is left null.
        rootComment.setVideoId(jsonObject.optString("vid"));
        rootComment.setCommentId(jsonObject.optString("cid"));
        rootComment.setBody(jsonObject.optString("body"));
        rootComment.setTime(jsonObject.optString("tm"));

        JSONObject userInfo = jsonObject.optJSONObject("userinfo");
        if (userInfo != null) {
            rootComment.setUserId(userInfo.optString("uid"));
            rootComment.setNickname(userInfo.optString("nick"));
            rootComment.setAvatarUrl(userInfo.optString("avatar"));
        }
    }

    private static void fillReplyFields(ReplyItem reply, JSONObject jsonObject, String rootId) {
        reply.setType(1);
        reply.setRootCommentId(rootId);
        JSONObject replyTo = jsonObject.optJSONObject("replyto");
        if (replyTo != null) {
            reply.setReplyToNickname(replyTo.optString("nick"));
            reply.setReplyToUserId(replyTo.optString("uid"));
        }
    }

}
