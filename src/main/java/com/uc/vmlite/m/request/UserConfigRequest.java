/*
 * Reads the user's comment setting, sending no parameters. parse gives the numeric status and the
 * allow_comment_user value from the encrypted data block.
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

public class UserConfigRequest extends BaseRequest {
    public static UserConfigRequest fetchUserConfig(Callback2 callback) {
        BaseRequest2 params = BaseRequest2.create();
        Config config = new Config()
                .setUrl(ApiUrls.buildApiUrl("/v1/user/getconfig"))
                .setCachePolicy(CachePolicy.NO_CACHE_ONLY_NETWORK)
                .setParams(params)
                .setMode(2)
                .setCallback(callback);

        return new UserConfigRequest(config);
    }

    private UserConfigRequest(Config config) {
        super(config);
    }

    @Override
    protected Result parse(String jsonContent) throws JSONException {
        // Malformed top-level JSON throws here, before any status is read.
        JSONObject jsonObject = new JSONObject(jsonContent);
        Result result = new Result();
        result.statusCode = parseStatus(jsonObject);
        result.data = parseAllowComment(jsonObject);
        return result;
    }

    private int parseStatus(JSONObject dataObject) {
        // -1 stands for a missing or non-numeric status.
        return dataObject.optInt("status", -1);
    }

    /**
     * Same decoding as in UpdateCommentConfigRequest: -1 for empty data or no comment object, 0
     * when the key is missing, and JSONException when the decrypted text is not JSON.
     */
    private int parseAllowComment(JSONObject dataObject) throws JSONException {

        String data = dataObject.optString("data");
        if (TextUtils.isEmpty(data)) {
            return -1;
        }
        // Decryption happens only after the emptiness check, so an empty field never reaches
        // AesCipher.
        data = AesCipher.decrypt(data);
        JSONObject jsonObject = new JSONObject(data);
        JSONObject commentObject = jsonObject.optJSONObject("comment");
        if (commentObject == null) {
            return -1;
        }
        return commentObject.optInt("allow_comment_user");
    }
}
