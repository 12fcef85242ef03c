/*
 * Fetches one webview entry by id and parses it with the single-video parser. The network is tried
 * first and cached replies follow.
 */
package com.uc.vmlite.m.request;

import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine.CachePolicy;
import com.uc.vmlite.ui.ugc.UgcFeedParser;

import org.json.JSONException;

public class WebviewRequest extends BaseRequest {

    public static WebviewRequest fetchWebview(String videoId, Callback2 callback) {
        BaseRequest2 params = BaseRequest2.create();
        // The caller's videoId is sent under the key webview_id.
        params.addQueryParam("webview_id", videoId);

        Config config = new Config()
                .setUrl(ApiUrls.buildApiUrl(ApiUrls.webviewDetailPath))
                .setCachePolicy(CachePolicy.NETWORK_FIRST_CACHE_AFTER.withCacheTime(24))
                .setParams(params)
                .setMode(2)
                .setCallback(callback);

        return new WebviewRequest(config);
    }

    public WebviewRequest(Config config) {
        super(config);
    }

    @Override
    protected Result parse(String jsonContent) throws JSONException {
        // Shares parseSingleVideo with VideoInfoRequest, so the reply must have the single-video
        // shape.
        return UgcFeedParser.parseSingleVideo(jsonContent);
    }
}
