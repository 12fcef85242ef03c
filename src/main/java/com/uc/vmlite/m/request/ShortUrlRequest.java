/*
 * Asks the server to shorten one url and returns the short form as a String result. parse builds
 * one JSONObject and reads the status and the data.shortUrl field from it through two helpers.
 */
package com.uc.vmlite.m.request;

import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortUrlRequest extends BaseRequest {

    public static ShortUrlRequest create(String url, Callback2 callback) {
        BaseRequest2 params = BaseRequest2.create();
        // url is sent as passed.
        params.addQueryParam("url", url);

        Config config = new Config()
                .setUrl(ApiUrls.buildApiUrl(ApiUrls.getShortUrlPath))
                .setCachePolicy(NetworkEngine.CachePolicy.NO_CACHE_ONLY_NETWORK)
                .setParams(params)
                .setMode(2)
                .setCallback(callback);

        return new ShortUrlRequest(config);
    }

    public ShortUrlRequest(Config config) {
        super(config);
    }

    @Override
    protected Result parse(String result) throws JSONException {
        JSONObject jsonObject = new JSONObject(result);

        Result<String> response = new Result<>();
        // A status that is missing or not numeric becomes 0.
        response.statusCode = parseStatus(jsonObject);
        // Unlike status, a missing data object or shortUrl field throws JSONException, so a body
        // of just {"status":1} fails instead of giving null data.
        response.data = parseShortUrl(jsonObject);

        return response;
    }

    private int parseStatus(JSONObject jsonObject) {
        return jsonObject.optInt("status", 0);
    }

    /**
     * getJSONObject and getString are strict, so any gap in the body is reported as an exception,
     * not a default value.
     */
    private String parseShortUrl(JSONObject jsonObject) throws JSONException {
        JSONObject dataObject = jsonObject.getJSONObject("data");
        return dataObject.getString("shortUrl");
    }
}
