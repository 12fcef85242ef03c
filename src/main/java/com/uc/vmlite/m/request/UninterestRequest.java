/*
 * Marks a video as not interesting. The video's ids are copied into the parameters, an
 * "uninterest" RTS event is logged, and a request is built with no callback.
 */
package com.uc.vmlite.m.request;

import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine.CachePolicy;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.utils.RTSUtils;

public class UninterestRequest extends BaseRequest {

    /**
     * video must not be null, because its getters are called at once.
     */
    public static UninterestRequest reportUninterest(UGCVideo video, String uid, String notInterestedRef) {
        BaseRequest2 params = BaseRequest2.create();
        params.addQueryParam("id", video.getId());
        params.addQueryParam("uid", uid);
        params.addQueryParam("reco_id", video.getRecoId());
        params.addQueryParam("cdata", video.getCdata());
        // The video's request id is sent as play_id.
        params.addQueryParam("play_id", video.getRequestId());
        params.addQueryParam("not_interested_ref", notInterestedRef);

        // Logged before the Config is built but after every parameter is added.
        RTSUtils.reportEvent("uninterest", params.getAllParams());
        Config config = new Config()
                .setUrl(ApiUrls.buildApiUrl(ApiUrls.notInterestedPath))
                .setCachePolicy(CachePolicy.NO_CACHE_ONLY_NETWORK)
                .setParams(params)
                .setMode(2);


        return new UninterestRequest(config);
    }
    public UninterestRequest(Config config) {
        super(config);
    }

    @Override
    protected Result parse(String jsonContent) {
        // Returns an empty Result rather than null, unlike the other report requests.
        return new Result();
    }
}
