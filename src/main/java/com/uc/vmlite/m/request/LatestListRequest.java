/*
 * Requests one page from iFollowListPath, tagged with the action and sent network-only. It parses
 * the reply with parseFollowList and the flag true, the same flag SearchRequest passes, while
 * HotListRequest passes false.
 */
package com.uc.vmlite.m.request;

import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine;
import com.uc.vmlite.ui.ugc.UgcFeedParser;

import org.json.JSONException;

public class LatestListRequest extends BaseRequest {

    /**
     * page and pagesize are sent as they are; action only sets the request tag.
     */
    public static LatestListRequest create(int action, int page, int pagesize, Callback2 callback) {
        BaseRequest2 params = BaseRequest2.create();
        // The size key here is lowercase "pagesize", matching HotListRequest and differing from
        // the "pageSize" key in UgcFeedRequest.
        params.addIntParam("page", page);
        params.addIntParam("pagesize", pagesize);

        Config config = new Config()
                .setUrl(ApiUrls.buildApiUrl(ApiUrls.iFollowListPath))
                .setCachePolicy(NetworkEngine.CachePolicy.NO_CACHE_ONLY_NETWORK.withCacheTime(24))
                .setParams(params)
                .setRequestTag(action)
                .setMode(2)
                .setCallback(callback);

        return new LatestListRequest(config);
    }

    public LatestListRequest(Config config) {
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
