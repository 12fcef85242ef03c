/*
 * Loads one page of discover tags, 20 entries each. The adult-content flag is taken from local
 * config, and the reply is parsed with UgcFeedParser.parseDiscoverTags.
 */
package com.uc.vmlite.m.request;

import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine.CachePolicy;
import com.uc.vmlite.ui.ugc.UgcFeedParser;

import org.json.JSONException;

public class VideoListRequest extends BaseRequest {

    public static VideoListRequest fetchVideoList(int page, Callback2 callback) {
        BaseRequest2 params = BaseRequest2.create();
        params.addIntParam("page", page);
        params.addIntParam("pagesize", 20);
        // list_req is always sent as the string "0".
        params.addQueryParam("list_req", "0");
        // Sends 1 when shield_isallow is true and 0 otherwise; an unset value counts as false.
        params.addIntParam("is_adult", AppConfig.getConfigBool("shield_isallow", false) ? 1 : 0);

        Config config = new Config()
                .setUrl(ApiUrls.buildApiUrl(ApiUrls.liteSearchTagListPath))
                .setCachePolicy(CachePolicy.NO_CACHE_ONLY_NETWORK.withCacheTime(24))
                .setParams(params)
                .setMode(2)
                .setCallback(callback);

        return new VideoListRequest(config);
    }

    public VideoListRequest(Config config) {
        super(config);
    }

    @Override
    protected Result parse(String jsonContent) throws JSONException {
        // A malformed body throws JSONException.
        return UgcFeedParser.parseDiscoverTags(jsonContent);
    }
}
