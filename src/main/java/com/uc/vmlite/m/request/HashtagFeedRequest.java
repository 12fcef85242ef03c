/*
 * Loads one page of videos for a hashtag. Location, slot and hashtag id go out as query
 * parameters, and the reply goes through UgcFeedParser.parseFeed.
 */
package com.uc.vmlite.m.request;

import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine.CachePolicy;
import com.uc.vmlite.ui.ugc.UgcFeedParser;

import org.json.JSONException;

public class HashtagFeedRequest extends BaseRequest {

    /**
     * loadType goes to setRequestTag and is not sent as a refresh flag. Responses are taken from
     * the network first and fall back to cache.
     */
    public static HashtagFeedRequest fetchHashtagFeed(int loadType, String hashtagId, int page, String slot, Callback2 callback) {
        BaseRequest2 params = BaseRequest2.create();
        params.addIntParam("apiver", 4);
        params.addIntParam("page", page);
        params.addIntParam("apiver", 4);
        // hashtagId and slot are sent exactly as given, with no check for null or empty values.
        params.addQueryParam("hashtag_id", hashtagId);
        params.addQueryParam("slot", slot);
        // Same "lon,lat" form as the other feed requests; a null coordinate becomes the text
        // "null".
        params.addQueryParam("geo", AppConfig.getConfig("lon") + "," + AppConfig.getConfig("lat"));
        params.addQueryParam("geo_time", AppConfig.getConfig("location_time"));

        Config config = new Config()
                .setUrl(ApiUrls.buildApiUrl(ApiUrls.hashtagHotPath))
                .setCachePolicy(CachePolicy.NETWORK_FIRST_CACHE_AFTER.withCacheTime(24))
                .setParams(params)
                .setRequestTag(loadType)
                .setMode(2)
                .setCallback(callback);

        return new HashtagFeedRequest(config);
    }

    public HashtagFeedRequest(Config config) {
        super(config);
    }

    @Override
    protected Result parse(String jsonContent) throws JSONException {
        // Unlike the other feed requests, parseFeed takes no slot label, so the slot value does
        // not reach the parser.
        return UgcFeedParser.parseFeed(jsonContent);
    }
}
