/*
 * Changes who may comment on the user's content. allow_comment_user is sent as an integer. parse
 * reads the status and the value the server confirms from the encrypted comment block.
 */
package com.uc.vmlite.m.request;

import android.text.TextUtils;

import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine.CachePolicy;
import com.uc.vmlite.utils.AesCipher;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCommentConfigRequest extends BaseRequest {
    public static UpdateCommentConfigRequest updateCommentConfig(int allow_comment_user, Callback2 callback) {
        BaseRequest2 params = BaseRequest2.create();
        params.addIntParam("allow_comment_user", allow_comment_user);
        Config config = new Config()
                .setUrl(ApiUrls.buildApiUrl("/v1/user/updateconfig"))
                .setCachePolicy(CachePolicy.NO_CACHE_ONLY_NETWORK)
                .setParams(params)
                .setMode(2)
                .setCallback(callback);

        return new UpdateCommentConfigRequest(config);
    }

    private UpdateCommentConfigRequest(Config config) {
        super(config);
    }

    @Override
    protected Result parse(String jsonContent) throws JSONException {
        Result result = new Result();
        JSONObject jsonObject = new JSONObject(jsonContent);
        // status is -1 when missing or not numeric.
        result.statusCode = parseStatus(jsonObject);
        result.data = parseAllowComment(jsonObject);
        return result;
    }

    private int parseStatus(JSONObject dataObject) {
        return dataObject.optInt("status", -1);
    }

    /**
     * Returns -1 when data is empty or the decrypted JSON has no comment object. If comment exists
     * without allow_comment_user, optInt returns 0. Decrypted text that is not JSON throws
     * JSONException.
     */
    private int parseAllowComment(JSONObject dataObject) throws JSONException {

        String data = dataObject.optString("data");
        if (TextUtils.isEmpty(data)) {
            return -1;
        }
        // For example, decrypted text {"comment":{"allow_comment_user":2}} makes this method
        // return 2.
        data = AesCipher.decrypt(data);
        JSONObject jsonObject = new JSONObject(data);
        JSONObject commentObject = jsonObject.optJSONObject("comment");
        if (commentObject == null) {
            return -1;
        }
        return commentObject.optInt("allow_comment_user");
    }
}
