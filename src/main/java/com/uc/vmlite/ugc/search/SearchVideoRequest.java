package com.uc.vmlite.ugc.search;

import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine;
import com.uc.vmlite.ui.ugc.UgcFeedParser;

import org.json.JSONException;

/**
 * One page of everything found for a keyword: result.data is a UGCVideoFeed holding the videos and
 * the hashtags, and resultCode the next page (0 after the last one).
 */
public class SearchVideoRequest extends BaseRequest {

    /**
     * requestFlag only feeds setRequestTag and is not sent as a parameter. The page size is fixed
     * at 20.
     */
    public static SearchVideoRequest buildRequest(String query, int requestFlag, int page, Callback2 callback) {
        BaseRequest2 params = BaseRequest2.create();
        params.addIntParam("page", page);
        params.addIntParam("pagesize", 20);
        params.addQueryParam("query", query);

        Config config = new Config()
                .setUrl(ApiUrls.buildGwUrl(ApiUrls.gatewaySearchFeedPath))
                .setCachePolicy(NetworkEngine.CachePolicy.NO_CACHE_ONLY_NETWORK.withCacheTime(24))
                .setParams(params)
                .setRequestTag(requestFlag)
                .setMode(2)
                .setCallback(callback);
        return new SearchVideoRequest(config);
    }

    public SearchVideoRequest(Config config) {
        super(config);
    }

    @Override
    protected Result parse(String result) throws JSONException {
        return UgcFeedParser.parseHashtagFeed(result, "search");
    }
}
