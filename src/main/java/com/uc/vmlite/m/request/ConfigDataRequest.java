/*
 * Fetches a configuration payload with no query parameters. parse returns the decrypted data text
 * as a String, without parsing it further.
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

public class ConfigDataRequest extends BaseRequest {
    public static ConfigDataRequest fetchConfigData(Callback2 callback) {
        BaseRequest2 params = BaseRequest2.create();
        Config config = new Config()
                .setUrl(ApiUrls.buildApiUrl(ApiUrls.liteScriptPath))
                .setCachePolicy(CachePolicy.NO_CACHE_ONLY_NETWORK)
                .setParams(params)
                .setMode(2)
                .setCallback(callback);

        return new ConfigDataRequest(config);
    }

    public ConfigDataRequest(Config config) {
        super(config);
    }

    @Override
    protected Result parse(String jsonContent) throws JSONException {
        JSONObject dataObject = new JSONObject(jsonContent);
        String status = dataObject.optString("status");
        Result result = new Result();
        // Only status "1" with a non-empty data field sets result.data. Any other reply returns a
        // Result with data unset, and malformed JSON throws.
        if ("1".equals(status)) {
            String data = dataObject.optString("data");
            if (!TextUtils.isEmpty(data)) {
                data = AesCipher.decrypt(data);
                // Stores the text returned by AesCipher.decrypt unchanged, so callers must parse
                // it themselves.
                result.data = data;
            }
        }
        return result;
    }
}
