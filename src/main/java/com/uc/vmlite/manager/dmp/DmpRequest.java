/*
 * Builds the network request for the DMP id and parses the id from the server reply for
 * DmpManager.
 */
package com.uc.vmlite.manager.dmp;

import android.text.TextUtils;

import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine;

import org.json.JSONException;
import org.json.JSONObject;

public class DmpRequest extends BaseRequest {

    public static DmpRequest newRequest(Callback2 callback) {
        BaseRequest2 params = BaseRequest2.create();
        // The no-cache policy makes every call go to the network, so a stale id is never served
        // from cache.
        Config config = new Config()
                .setUrl(ApiUrls.buildApiUrl("/v1/dmpid/dmpid"))
                .setCachePolicy(NetworkEngine.CachePolicy.NO_CACHE_ONLY_NETWORK)
                .setParams(params)
                .setMode(2)
                .setCallback(callback);
        return new DmpRequest(config);
    }

    private DmpRequest(Config config) {
        super(config);
    }

    @Override
    protected Result parse(String response) throws JSONException {
        JSONObject jobj = new JSONObject(response);
        String status = jobj.optString("status");
        Result result = new Result<>();
        // optString turns a numeric status 1 into "1" too, so both forms pass this check.
        if ("1".equals(status)) {
            JSONObject data = jobj.optJSONObject("data");
            String dmpId = data.optString("dmp_id");
            // Otherwise result.data stays null, which DmpManager treats as nothing to save.
            if (!TextUtils.isEmpty(dmpId)) {
                result.data = dmpId;
            }
        }
        return result;
    }
}
