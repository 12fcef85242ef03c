/*
 * Reports a video event to the download endpoint with slot, ids and cdata. No RTS event is logged,
 * and the reply is not parsed.
 */
package com.uc.vmlite.m.request;

import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine.CachePolicy;

public class VideoReportRequest extends BaseRequest {
    public static VideoReportRequest reportVideo(String slot, String recoId, String id, String playId, String cdata, Callback2 callback) {
        BaseRequest2 params = BaseRequest2.create();
        // All five values are sent unchanged; nulls are not filtered here.
        params.addQueryParam("slot", slot);
        params.addQueryParam("id", id);
        params.addQueryParam("reco_id", recoId);
        params.addQueryParam("play_id", playId);
        params.addQueryParam("cdata", cdata);

        Config config = new Config()
                .setUrl(ApiUrls.buildApiUrl(ApiUrls.downloadPath))
                .setCachePolicy(CachePolicy.NO_CACHE_ONLY_NETWORK)
                .setParams(params)
                .setMode(2)
                .setCallback(callback);

        return new VideoReportRequest(config);
    }

    public VideoReportRequest(Config config) {
        super(config);
    }

    @Override
    protected Result parse(String jsonContent) {
        // Returns null, so callers receive no parsed data.
        return null;
    }
}
