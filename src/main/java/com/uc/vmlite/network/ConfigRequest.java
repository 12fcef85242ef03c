/*
 * Fetches the remote script configuration by POST and parses it. fetchConfig builds the parameters
 * and a Config with a network-first policy that falls back to the cache with a 24-hour limit, and
 * parse returns the decrypted data string.
 */
package com.uc.vmlite.network;

import android.text.TextUtils;

import com.uc.vmlite.utils.AesCipher;
import com.uc.vmlite.utils.DeviceUtils;

import org.json.JSONObject;

public class ConfigRequest extends BaseRequest {
    private static String successStatus = "1";

    public static ConfigRequest fetchConfig(String lastModver, Callback2 listener) {
        BaseRequest2 params = BaseRequest2.create();
        // A null or empty last version is sent as an empty string, so the parameter is always
        // present.
        params.addQueryParam("lastupdatetime", TextUtils.isEmpty(lastModver) ? "" : lastModver);
        params.addQueryParam("config_ver", "1");
        params.addQueryParam("networkCode", DeviceUtils.getMccMnc());

        String url = ApiUrls.buildApiUrl(ApiUrls.liteScriptConfigPath);
        Config config = new BaseRequest.Config()
                .setUrl(url)
                .setCachePolicy(NetworkEngine.CachePolicy.NETWORK_FIRST_CACHE_AFTER.withCacheTime(24))
                .setParams(params)
                .setMode(BaseRequest.Config.MODE_POST)
                .setCallback(listener);
        return new ConfigRequest(config);
    }

    public ConfigRequest(Config config) {
        super(config);
    }

    @Override
    protected Result parse(String json) {
        Result result = new Result();
        try {
            JSONObject object = new JSONObject(json);
            String status = object.optString("status");
            // Any status other than "1" yields a Result with null data instead of null, so the
            // caller still gets onSuccess and must check data itself.
            if (!successStatus.equals(status)) {
                return result;
            }
            String data = object.optString("data");
            if (!TextUtils.isEmpty(data)) {
                data = AesCipher.decrypt(data);
            }
            result.data = data;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
