/*
 * Searches through the gateway URL that buildGwUrl builds, sending the page, a fixed page size and
 * the query, with the Config tagged by the action. The reply is parsed with
 * UgcFeedParser.parseSearchData.
 */
package com.uc.vmlite.m.request;

import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine;
import com.uc.vmlite.ui.ugc.UgcFeedParser;

import org.json.JSONException;

public class UgcSearchRequest extends BaseRequest {

    /**
     * action only feeds setRequestTag and is not sent as a parameter. The page size is fixed at 20,
     * and query is passed through unchanged.
     */
    public static UgcSearchRequest create(int action, String query, int page, Callback2 callback) {
        BaseRequest2 params = BaseRequest2.create();
        // page is sent as passed, next to the fixed pagesize of 20.
        params.addIntParam("page", page);
        params.addIntParam("pagesize", 20);
        params.addQueryParam("query", query);

        // The URL comes from buildGwUrl, while ToolPullRequest uses buildGatewayUrl with a full
        // path.
        Config config = new Config()
                .setUrl(ApiUrls.buildGwUrl(ApiUrls.gatewaySearchHashtagPath))
                .setCachePolicy(NetworkEngine.CachePolicy.NO_CACHE_ONLY_NETWORK.withCacheTime(24))
                .setParams(params)
                .setRequestTag(action)
                .setMode(2)
                .setCallback(callback);
        return new UgcSearchRequest(config);
    }

    public UgcSearchRequest(Config config) {
        super(config);
    }

    /**
     * A JSONException from parseSearchData passes to the caller.
     */
    @Override
    protected Result parse(String result) throws JSONException {
        return UgcFeedParser.parseSearchData(result);
    }

}
