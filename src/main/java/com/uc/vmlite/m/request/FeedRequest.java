/*
 * Loads one page of the main feed for a slot. The slot passed to fetchFeed is kept on the request
 * so that parse hands the same label to UgcFeedParser.parseFeedPage.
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

public class FeedRequest extends BaseRequest {
    /**
     * Set once in the constructor and read by parse; changing it before the response arrives
     * changes the label used for parsing.
     */
    public String slot;

    public static FeedRequest fetchFeed(String slot, int loadType, int page, Callback2 callback) {
        BaseRequest2 params = BaseRequest2.create();
        params.addIntParam("page", page);
        params.addIntParam("apiver", 4);
        // loadType is converted to its name by FeedLoadType before it is sent.
        params.addQueryParam("refresh_flag", FeedLoadType.getLoadTypeName(loadType));
        params.addQueryParam("slot", slot);
        params.addQueryParam("geo", AppConfig.getConfig("lon") + "," + AppConfig.getConfig("lat"));
        params.addQueryParam("geo_time", AppConfig.getConfig("location_time"));

        // dev_model_level is added only in developer mode, so normal builds never send it.
        if (AppConfig.developerMode) {
            params.addIntParam("dev_model_level", AppConfig.devModelLevel);
        }

        Config config = new Config()
                .setUrl(ApiUrls.buildApiUrl(ApiUrls.ugcFeedPath))
                .setCachePolicy(CachePolicy.NO_CACHE_ONLY_NETWORK)
                .setParams(params)
                .setMode(2)
                .setCallback(callback);

        return new FeedRequest(config, slot);
    }

    private FeedRequest(Config config, String slot) {
        super(config);
        this.slot = slot;
    }

    @Override
    protected Result parse(String jsonContent) throws JSONException {
        return UgcFeedParser.parseFeedPage(jsonContent, slot);
    }
}
