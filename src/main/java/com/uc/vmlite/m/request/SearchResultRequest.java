/*
 * Runs a text search and parses the matches with UgcFeedParser.parseFollowList. The query string,
 * page number and page size are the only parameters sent.
 */
package com.uc.vmlite.m.request;

import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine.CachePolicy;
import com.uc.vmlite.ui.ugc.UgcFeedParser;

import org.json.JSONException;

public class SearchResultRequest extends BaseRequest {

    /**
     * Search results arrive in fixed pages of 20 entries. loadType goes to setRequestTag and is not
     * sent as a query parameter.
     */
    public static SearchResultRequest fetchSearchPage(int loadType, String query, int page, Callback2 callback) {
        BaseRequest2 params = BaseRequest2.create();
        params.addIntParam("page", page);
        params.addIntParam("pagesize", 20);
        // query is sent as given; nothing here trims it or rejects an empty value.
        params.addQueryParam("query", query);

        Config config = new Config()
                .setUrl(ApiUrls.buildApiUrl(ApiUrls.searchUserPath))
                .setCachePolicy(CachePolicy.NO_CACHE_ONLY_NETWORK.withCacheTime(24))
                .setParams(params)
                .setRequestTag(loadType)
                .setMode(2)
                .setCallback(callback);

        return new SearchResultRequest(config);
    }

    public SearchResultRequest(Config config) {
        super(config);
    }

    @Override
    protected Result parse(String jsonContent) throws JSONException {
        // The false flag is passed unchanged to parseFollowList.
        return UgcFeedParser.parseFollowList(jsonContent, false);
    }
}
