/*
 * Turns comment server JSON into Result objects and posts comment-count events. Every parser reads
 * an optional status string, where a missing status means "1", and maps it to statusCode. The list
 * parsers read "data" as a JSON array string, so a missing or empty field gives an empty list
 * instead of an error. Flat UGCComment lists are built one element at a time. Tree lists are built
 * by handing each element to the tree-model parser and concatenating what it returns. Malformed
 * JSON surfaces as JSONException to the caller.
 */
package com.uc.vmlite.ui.ugc.detailduet.videorelated.comment;

import android.text.TextUtils;

import com.uc.vmlite.entity.UGCComment;
import com.uc.vmlite.entity.event.UGCCommentEvent;
import com.uc.vmlite.network.BaseRequest.Result;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.model.CommentItem;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析返回comment的json数据
 */

public class CommentParser {
    /**
     * A "1" status gives statusCode 1 and no message; any other status is parsed as an integer, so
     * {"status":"3","tips":"x"} gives statusCode 3 and message "x", and a non-numeric status
     * throws NumberFormatException. In both cases "msg" fills data and "cid" fills errorMessage.
     */
    public static Result<String> parseResponse(String response) throws JSONException {
        JSONObject dataJson = new JSONObject(response);
        Result<String> result = new Result<>();
        String status = "1";
        if (dataJson.has("status")) {
            status = dataJson.optString("status");
        }

        if ("1".equals(status)) {
            result.statusCode = 1;
        } else {
            result.statusCode = Integer.valueOf(status);
            result.message = dataJson.optString("tips");
        }

        result.data = dataJson.optString("msg");
        result.errorMessage = dataJson.optString("cid");
        return result;
    }

    /**
     * Unlike parseResponse, any status other than "1" collapses to statusCode 0, and the list is
     * still parsed.
     */
    public static Result<List<UGCComment>> parseCommentList(String response) throws JSONException {
        JSONObject dataJson = new JSONObject(response);
        Result<List<UGCComment>> result = new Result<>();
        String status = "1";
        if (dataJson.has("status")) {
            status = dataJson.optString("status");
        }
        if ("1".equals(status)) {
            result.statusCode = 1;
        } else {
            result.statusCode = 0;
        }
        // optString returns the array's JSON text, which is parsed again below; a "data" value
        // that is not array text makes the JSONArray constructor throw JSONException.
        String jsonData = dataJson.optString("data");
        List<UGCComment> comments = new ArrayList<>();
        if (!TextUtils.isEmpty(jsonData)) {
            JSONArray array = new JSONArray(jsonData);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                UGCComment comment = UGCComment.parserUGCCommentFromJson(jsonObject);
                // Elements the UGCComment parser rejects with null are skipped, so the list can be
                // shorter than the array.
                if (null != comment) {
                    comments.add(comment);
                }
            }
        }
        result.data = comments;
        return result;
    }

    public static Result<List<CommentItem>> parseCommentTreeList(String response) throws JSONException {
        JSONObject dataJson = new JSONObject(response);
        Result<List<CommentItem>> result = new Result<>();
        String status = "1";
        if (dataJson.has("status")) {
            status = dataJson.optString("status");
        }
        if ("1".equals(status)) {
            result.statusCode = 1;
        } else {
            result.statusCode = 0;
        }
        List<CommentItem> comments = new ArrayList<>();
        String jsonData = dataJson.optString("data");
        if (!TextUtils.isEmpty(jsonData)) {
            JSONArray array = new JSONArray(jsonData);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.optJSONObject(i);
                // One array element can expand into several CommentItems, and all of them are
                // appended in order, so the result is a flat list.
                comments.addAll(com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.treecomment.model.CommentParser.parseComments(jsonObject));
            }
        }
        result.data = comments;
        return result;
    }

    /**
     * Broadcasts the new count for a video on the default EventBus so any subscriber showing that
     * count can update.
     */
    public static void postCommentCountEvent(String videoId, int count) {
        UGCCommentEvent event = new UGCCommentEvent();
        event.mVideoID = videoId;
        event.mCommentCount = count;
        EventBus.getDefault().post(event);
    }
}
