/*
 * Loads one page of the followed-users feed. The slot is fixed as "UGCVideoFollow", and that same
 * string must be given to parseFeedPage so the reply is parsed under the label that was requested.
 */
package com.uc.vmlite.m.request;

import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.feed.FeedLoadType;
import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine.CachePolicy;
import com.uc.vmlite.ui.ugc.UgcFeedParser;

import org.json.JSONException;

public class FollowFeedRequest extends BaseRequest {

    public static FollowFeedRequest fetchFollowFeed(int loadType, int page, int preloadCount, Callback2 callback) {
        BaseRequest2 params = BaseRequest2.create();
        params.addIntParam("page", page);
        params.addIntParam("apiver", 4);
        // preloadCount goes out unchanged as the preload parameter.
        params.addIntParam("preload", preloadCount);
        // loadType is sent as its name from FeedLoadType and, unlike some sibling requests, is not
        // set as a request tag.
        params.addQueryParam("refresh_flag", FeedLoadType.getLoadTypeName(loadType));
        params.addQueryParam("slot", "UGCVideoFollow");
        params.addQueryParam("geo", AppConfig.getConfig("lon") + "," + AppConfig.getConfig("lat"));
        params.addQueryParam("geo_time", AppConfig.getConfig("location_time"));

        Config config = new Config()
                .setUrl(ApiUrls.buildApiUrl(ApiUrls.iFollowVideoListPath))
                .setCachePolicy(CachePolicy.NETWORK_FIRST_CACHE_AFTER.withCacheTime(24))
                .setParams(params)
                .setMode(2)
                .setCallback(callback);

        return new FollowFeedRequest(config);
    }
    public FollowFeedRequest(Config config) {
        super(config);
    }

    @Override
    protected Result parse(String jsonContent) throws JSONException {
        // Keep this label equal to the slot sent in fetchFollowFeed.
        return UgcFeedParser.parseFeedPage(jsonContent, "UGCVideoFollow");
    }
}
