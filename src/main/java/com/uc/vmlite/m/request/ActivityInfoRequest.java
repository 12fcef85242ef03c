/*
 * Fetches one activity entry for a scene and turns the reply into an ActivityInfo. fetchByScene
 * builds the query and configuration. parse later checks the status, passes the data field through
 * AesCipher.decrypt and reads the inner JSON.
 */
package com.uc.vmlite.m.request;

import android.text.TextUtils;

import com.uc.vmlite.entity.ActivityInfo;
import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine.CachePolicy;
import com.uc.vmlite.utils.AesCipher;

import org.json.JSONObject;

public class ActivityInfoRequest extends BaseRequest {

    /**
     * Any other status, including a missing one, makes parse return early with result.data left
     * unset.
     */
    private static String successStatus = "1";

    public static ActivityInfoRequest fetchByScene(String scene, Callback2 callback) {
        BaseRequest2 params = BaseRequest2.create();
        params.addQueryParam("scene", scene);
        Config config = new Config()
                .setUrl(ApiUrls.buildApiUrl(ApiUrls.liteOperationIconPath))
                .setCachePolicy(CachePolicy.NO_CACHE_ONLY_NETWORK)
                .setParams(params)
                .setMode(2)
                .setCallback(callback);
        return new ActivityInfoRequest(config);
    }

    private ActivityInfoRequest(Config config) {
        super(config);
    }

    @Override
    protected Result parse(String jsonContent) {
        Result result = new Result<>();
        try {
            JSONObject jso = new JSONObject(jsonContent);
            String status = jso.optString("status");
            if (!successStatus.equals(status)) {
                return result;
            }
            String data = jso.optString("data");
            // An empty data field skips decryption, and parsing "" as JSON then throws into the
            // catch below.
            if (!TextUtils.isEmpty(data)) {
                data = AesCipher.decrypt(data);
            }
            JSONObject dso = new JSONObject(data);
            ActivityInfo info = new ActivityInfo();
            info.type = dso.optString("type");
            // poster is stored as iconUrl and url as jumpUrl; optString gives "" for any missing
            // key.
            info.iconUrl = dso.optString("poster");
            info.jumpUrl = dso.optString("url");
            info.id = dso.optString("id");
            result.data = info;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
