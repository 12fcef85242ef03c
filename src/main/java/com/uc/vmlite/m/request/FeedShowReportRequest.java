/*
 * Reports that feed items were shown. The same four parameters both go to the show endpoint and
 * are passed to RTSUtils.reportEvent as a "feed_show" event.
 */
package com.uc.vmlite.m.request;

import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine.CachePolicy;
import com.uc.vmlite.utils.RTSUtils;

public class FeedShowReportRequest extends BaseRequest {

    public static FeedShowReportRequest reportFeedShow(String recoIdVids, String pos, String cdata, String slot, Callback2 callback) {
        BaseRequest2 params = BaseRequest2.create();
        params.addQueryParam("reco_id_vids", recoIdVids);
        params.addQueryParam("pos", pos);
        params.addQueryParam("cdata", cdata);
        params.addQueryParam("slot", slot);

        // The event is logged inside the factory, after every parameter is added, whether or not
        // the returned request is ever executed.
        Config config = new Config()
                .setUrl(ApiUrls.buildApiUrl(ApiUrls.showPath))
                .setCachePolicy(CachePolicy.NO_CACHE_ONLY_NETWORK)
                .setParams(params)
                .setMode(2)
                .setCallback(callback);
        // 上报事件
        RTSUtils.reportEvent("feed_show", params.getAllParams());
        return new FeedShowReportRequest(config);
    }

    public FeedShowReportRequest(Config config) {
        super(config);
    }

    @Override
    protected Result parse(String jsonContent) {
        // Returns null, so callers get no parsed data from this request.
        return null;
    }
}
