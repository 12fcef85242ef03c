/*
 * Fetches details for one id and parses the reply with UgcFeedParser.parseUserDetail. The network
 * is tried first, with cached replies as the fallback.
 */
package com.uc.vmlite.m.request;

import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine.CachePolicy;
import com.uc.vmlite.ui.ugc.UgcFeedParser;

import org.json.JSONException;

public class VideoDetailRequest extends BaseRequest {
    public static VideoDetailRequest fetchVideoDetail(String videoId, Callback2 callback) {
        BaseRequest2 params = BaseRequest2.create();
        // videoId is the only parameter and is sent as id.
        params.addQueryParam("id", videoId);
        Config config = new Config()
                .setUrl(ApiUrls.buildApiUrl(ApiUrls.userDetailPath))
                .setCachePolicy(CachePolicy.NETWORK_FIRST_CACHE_AFTER.withCacheTime(24))
                .setParams(params)
                .setMode(2)
                .setCallback(callback);

        return new VideoDetailRequest(config);
    }
    public VideoDetailRequest(Config config) {
        super(config);
    }

    @Override
    protected Result parse(String jsonContent) throws JSONException {
        // Parse errors raise JSONException to the caller.
        return UgcFeedParser.parseUserDetail(jsonContent);
    }
}
