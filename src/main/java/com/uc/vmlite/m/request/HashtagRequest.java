/*
 * Fetches the detail of one hashtag by hashtag_id, using the network-first policy with cache time
 * 24. The reply is parsed with UgcFeedParser.parseSingleVideo.
 */
package com.uc.vmlite.m.request;

import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine;
import com.uc.vmlite.ui.ugc.UgcFeedParser;

import org.json.JSONException;

public class HashtagRequest extends BaseRequest {

    public static HashtagRequest create(String hashtagId, Callback2 callback) {

        BaseRequest2 params = BaseRequest2.create();
        // hashtagId is the only parameter and is sent as passed.
        params.addQueryParam("hashtag_id", hashtagId);

        Config config = new Config()
                .setUrl(ApiUrls.buildApiUrl(ApiUrls.hashtagDetailPath))
                .setCachePolicy(NetworkEngine.CachePolicy.NETWORK_FIRST_CACHE_AFTER.withCacheTime(24))
                .setParams(params)
                .setMode(2)
                .setCallback(callback);

        return new HashtagRequest(config);
    }

    public HashtagRequest(Config config) {
        super(config);
    }

    /**
     * The body goes straight to parseSingleVideo, and a JSONException it throws passes to the
     * caller.
     */
    @Override
    protected Result parse(String result) throws JSONException {
        return UgcFeedParser.parseSingleVideo(result);
    }
}
