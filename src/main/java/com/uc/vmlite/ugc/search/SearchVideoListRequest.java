package com.uc.vmlite.ugc.search;

import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine;
import com.uc.vmlite.ui.ugc.UgcFeedParser;

import org.json.JSONException;

/**
 * One page of the videos found for a keyword. result.data is the list of videos, and resultCode
 * the next page (0 after the last one).
 */
public class SearchVideoListRequest extends BaseRequest {

    /**
     * mode only feeds setRequestTag and is not sent as a parameter. The page size is fixed at 20.
     */
    public static SearchVideoListRequest buildRequest(String query, int mode, int page, Callback2 callback) {
        BaseRequest2 params = BaseRequest2.create();
        params.addIntParam("page", page);
        params.addIntParam("pagesize", 20);
        params.addQueryParam("query", query);

        Config config = new Config()
                .setUrl(ApiUrls.buildGwUrl(ApiUrls.gatewaySearchVideoPath))
                .setCachePolicy(NetworkEngine.CachePolicy.NO_CACHE_ONLY_NETWORK.withCacheTime(24))
                .setParams(params)
                .setRequestTag(mode)
                .setMode(2)
                .setCallback(callback);
        return new SearchVideoListRequest(config);
    }

    public SearchVideoListRequest(Config config) {
        super(config);
    }

    @Override
    protected Result parse(String result) throws JSONException {
        return UgcFeedParser.parseVideoList(result, "search");
    }
}
