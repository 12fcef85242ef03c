/*
 * Builds a network request for one page of search results and parses the reply with UgcFeedParser
 * into a search result.
 */
package com.uc.vmlite.network;

import com.uc.vmlite.ui.ugc.UgcFeedParser;

import org.json.JSONException;

public class SearchRequest extends BaseRequest {

    public static SearchRequest newSearch(String query, int page, Callback2 callback) {
        BaseRequest2 params = BaseRequest2.create();
        // An empty query is dropped by addQueryParam, and the page size is always 20.
        params.addQueryParam("query", query);
        params.addIntParam("page", page);
        params.addIntParam("pagesize", 20);

        // The URL is the gateway search-suggest address from ApiUrls.
        Config conf = new Config().setUrl(ApiUrls.getSearchSuggestUrl())
                .setCachePolicy(NetworkEngine.CachePolicy.NO_CACHE_ONLY_NETWORK.withCacheTime(24))
                .setParams(params)
                .setMode(2)
                .setCallback(callback);
        return new SearchRequest(conf);
    }

    public SearchRequest(Config conf) {
        super(conf);
    }

    @Override
    protected Result parse(String responseData) throws JSONException {
        return UgcFeedParser.parseSearchResult(responseData);
    }

}
