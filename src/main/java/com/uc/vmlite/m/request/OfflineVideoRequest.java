/*
 * Fetches the video list kept for offline viewing in a single call with no page parameter. Both
 * the slot query and the parser label are the fixed string "offline_video".
 */
package com.uc.vmlite.m.request;

import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine.CachePolicy;
import com.uc.vmlite.ui.ugc.UgcFeedParser;

import org.json.JSONException;

public class OfflineVideoRequest extends BaseRequest {

    public static OfflineVideoRequest fetchOfflineVideos(Callback2 callback) {
        BaseRequest2 params = BaseRequest2.create();
        params.addIntParam("apiver", 4);
        params.addQueryParam("slot", "offline_video");
        params.addQueryParam("geo", AppConfig.getConfig("lon") + "," + AppConfig.getConfig("lat"));
        // geo_time comes from the location_time setting and is sent alongside the "lon,lat" geo
        // value.
        params.addQueryParam("geo_time", AppConfig.getConfig("location_time"));

        Config config = new Config()
                .setUrl(ApiUrls.buildApiUrl(ApiUrls.downloadCachePath))
                .setCachePolicy(CachePolicy.NO_CACHE_ONLY_NETWORK)
                .setParams(params)
                .setMode(2)
                .setCallback(callback);

        return new OfflineVideoRequest(config);
    }

    private OfflineVideoRequest(Config config) {
        super(config);
    }

    @Override
    protected Result parse(String jsonContent) throws JSONException {

        // The label must match the slot sent in fetchOfflineVideos.
        return UgcFeedParser.parseFeedPage(jsonContent, "offline_video");
    }
}
