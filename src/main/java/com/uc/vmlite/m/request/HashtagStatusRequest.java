/*
 * Loads one page of the hashtag status list and returns only its videos. fetchHashtagStatus
 * derives the page context from loadType. parse reuses the feed-page parser and then repacks its
 * result.
 */
package com.uc.vmlite.m.request;

import com.uc.vmlite.feed.FeedLoadType;
import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine.CachePolicy;
import com.uc.vmlite.ui.ugc.UGCVideoFeed;
import com.uc.vmlite.ui.ugc.UgcFeedParser;

import org.json.JSONException;

public class HashtagStatusRequest extends BaseRequest {

    public static HashtagStatusRequest fetchHashtagStatus(String hashtag, int loadType, String recoId, int page, Callback2 callback) {
        BaseRequest2 params = BaseRequest2.create();
        // loadType 6 sends request_page=detailplay; every other value sends feed. For example,
        // loadType 6 also sends FeedLoadType's name for 6 as refresh_flag.
        params.addQueryParam("request_page", loadType == 6 ? "detailplay" : "feed");
        params.addQueryParam("refresh_flag", FeedLoadType.getLoadTypeName(loadType));
        params.addQueryParam("id", hashtag);
        params.addIntParam("page", page);
        // Pages are fixed at 20 entries.
        params.addIntParam("pagesize", 20);
        params.addQueryParam("slot", "UGCStatusHashTag");
        // recoId is sent as request_from.
        params.addQueryParam("request_from", recoId);

        Config config = new Config()
                .setUrl(ApiUrls.buildApiUrl(ApiUrls.liteTagDetailPath))
                .setCachePolicy(CachePolicy.NO_CACHE_ONLY_NETWORK.withCacheTime(24))
                .setParams(params)
                .setMode(2)
                .setCallback(callback);

        return new HashtagStatusRequest(config);
    }

    public HashtagStatusRequest(Config config) {
        super(config);
    }

    @Override
    protected Result parse(String jsonContent) throws JSONException {
        Result result = UgcFeedParser.parseFeedPage(jsonContent, "UGCStatusHashTag");
        Result result1 = new Result();
        // The cast assumes parseFeedPage put a UGCVideoFeed in data; any other type throws
        // ClassCastException, and a null data makes getVideos throw NullPointerException.
        UGCVideoFeed ugcVideoFeed = (UGCVideoFeed) result.data;
        // Only the video list is passed on. nextPage and statusCode are copied, and other feed
        // fields are dropped.
        result1.data = ugcVideoFeed.getVideos();
        result1.nextPage = result.nextPage;
        result1.statusCode = result.statusCode;
        return result1;
    }
}
