/*
 * Asks the server whether a video can be commented on. parse reads the numeric status and the data
 * object into a CommentPermission.
 */
package com.uc.vmlite.m.request;

import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine.CachePolicy;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentPermissionRequest extends BaseRequest {
    /**
     * videoId goes out as id and uploaderId as uploader_id, with no caching.
     */
    public static CommentPermissionRequest fetchCommentPermission(String videoId, String uploaderId, Callback2 callback) {
        BaseRequest2 params = BaseRequest2.create();
        params.addQueryParam("id", videoId);
        params.addQueryParam("uploader_id", uploaderId);
        Config config = new Config()
                .setUrl(ApiUrls.buildApiUrl("/v1/ugc/iscancomment"))
                .setCachePolicy(CachePolicy.NO_CACHE_ONLY_NETWORK)
                .setParams(params)
                .setMode(2)
                .setCallback(callback);

        return new CommentPermissionRequest(config);
    }

    private CommentPermissionRequest(Config config) {
        super(config);
    }

    @Override
    protected Result parse(String jsonContent) throws JSONException {
        // Malformed JSON throws JSONException to the caller, because this parse has no catch.
        Result result = new Result();
        JSONObject dataObject = new JSONObject(jsonContent);
        result.statusCode = parseStatus(dataObject);
        result.data = parseResult(dataObject);
        return result;
    }

    private int parseStatus(JSONObject dataObject) {
        // Yields -1 when status is missing or cannot be read as an int.
        return dataObject.optInt("status", -1);
    }

    private CommentPermission parseResult(JSONObject dataObject) {
        CommentPermission commentPermission = new CommentPermission();

        JSONObject jsonObject = dataObject.optJSONObject("data");
        // A reply without a data object returns the defaults, so canComment stays true and msg
        // stays "".
        if (jsonObject == null) {
            return commentPermission;
        }

        commentPermission.msg = jsonObject.optString("msg");
        // When data is present but can_comment is missing, optBoolean gives false, so a present
        // object denies by default.
        commentPermission.canComment = jsonObject.optBoolean("can_comment");
        return commentPermission;
    }

    /**
     * Not static, so each instance keeps a reference to the CommentPermissionRequest that created
     * it and can only be made through one.
     */
    public class CommentPermission {
        public String msg = "";
        public boolean canComment = true;
    }
}
