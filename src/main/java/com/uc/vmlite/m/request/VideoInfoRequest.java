/*
 * Fetches one video by id, always from the network, and parses the reply with
 * UgcFeedParser.parseSingleVideo.
 */
package com.uc.vmlite.m.request;

import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine.CachePolicy;
import com.uc.vmlite.ui.ugc.UgcFeedParser;

import org.json.JSONException;

public class VideoInfoRequest extends BaseRequest {

    public static VideoInfoRequest fetchVideoInfo(String id, Callback2 callback) {
        BaseRequest2 params = BaseRequest2.create();
        // id is the only parameter and is sent as given.
        params.addQueryParam("id", id);

        Config config = new Config()
                .setUrl(ApiUrls.buildApiUrl(ApiUrls.videoDetailPath))
                .setCachePolicy(CachePolicy.NO_CACHE_ONLY_NETWORK)
                .setParams(params)
                .setMode(2)
                .setCallback(callback);

        return new VideoInfoRequest(config);
    }

    public VideoInfoRequest(Config config) {
        super(config);
    }

    @Override
    protected Result parse(String jsonContent) throws JSONException {
        // WebviewRequest uses the same parser.
        return UgcFeedParser.parseSingleVideo(jsonContent);
    }
}
