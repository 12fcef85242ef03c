/*
 * Builds and parses one page of a channel feed. create puts the channel id, load type and page
 * into the common query parameters, targets the tab feed path with network-only caching, and wraps
 * the config in a request. parse hands the response body and the stored channel id to the feed
 * parser; create never sets that id, so setChannelId must run before a response is parsed or the
 * parser receives null.
 */
package com.uc.vmlite.ui.ugc.channel;

import com.uc.vmlite.feed.FeedLoadType;
import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.CommonParams;
import com.uc.vmlite.network.NetworkEngine;
import com.uc.vmlite.ui.ugc.UgcFeedParser;

import org.json.JSONException;

public class ChannelRequest extends BaseRequest {

    private String channelId;

    public static ChannelRequest create(String channelId, int loadType, int page,
        Callback2 callback) {
        CommonParams params = (CommonParams) BaseRequest2.create();
        // Load type 6 is sent as a detail-play request; every other load type is sent as a feed
        // request.
        params.addQueryParam("request_page",
            loadType == 6 ? "detailplay" : "feed");
        params.addQueryParam("refresh_flag", FeedLoadType.getLoadTypeName(loadType));
        params.addQueryParam("id", channelId);
        params.addIntParam("page", page);
        Config config = new Config().setUrl(ApiUrls.buildApiUrl(ApiUrls.tabFeedPath))
            .setCachePolicy(NetworkEngine.CachePolicy.NO_CACHE_ONLY_NETWORK)
            .setParams(params)
            .setMode(2)
            .setCallback(callback);
        return new ChannelRequest(config);
    }

    private ChannelRequest(Config config) {
        super(config);
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    @Override
    protected Result parse(String serverData) throws JSONException {
        return UgcFeedParser.parseFeedPage(serverData, channelId);
    }
}
