/*
 * Sends a query to searchIFollowUserPath, tagged with the action and sent network-only. The reply
 * is parsed as a follow list with the flag true, the same call LatestListRequest uses.
 */
package com.uc.vmlite.m.request;

import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine;
import com.uc.vmlite.ui.ugc.UgcFeedParser;

import org.json.JSONException;

public class SearchRequest extends BaseRequest {

    /**
     * query is sent as it is, and action only sets the request tag.
     */
    public static SearchRequest create(int action, String query, Callback2 callback) {
        BaseRequest2 params = BaseRequest2.create();
        // query is the only parameter, and no page is sent, unlike UgcSearchRequest.
        params.addQueryParam("query", query);

        Config config = new Config()
                .setUrl(ApiUrls.buildApiUrl(ApiUrls.searchIFollowUserPath))
                .setCachePolicy(NetworkEngine.CachePolicy.NO_CACHE_ONLY_NETWORK.withCacheTime(24))
                .setParams(params)
                .setRequestTag(action)
                .setMode(2)
                .setCallback(callback);

        return new SearchRequest(config);
    }

    public SearchRequest(Config config) {
        super(config);
    }

    /**
     * A JSONException from parseFollowList passes to the caller.
     */
    @Override
    protected Result parse(String result) throws JSONException {

        return UgcFeedParser.parseFollowList(result, true);
    }
}
