/*
 * Tells the server a video was shared and logs the same parameters as an RTS "share" event. The
 * second overload is for callers that need no result and passes a null callback.
 */
package com.uc.vmlite.m.request;

import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine.CachePolicy;
import com.uc.vmlite.utils.RTSUtils;

public class ShareRequest2 extends BaseRequest {
    public static ShareRequest2 shareVideo(String shareTo, int shareType, String recommendId, String id, String playId, String cdata, Callback2 callback) {

        BaseRequest2 params = BaseRequest2.create();
        params.addQueryParam("share_to", shareTo);
        // Sent under the camel-case key shareType, while the other keys use underscores.
        params.addIntParam("shareType", shareType);
        params.addQueryParam("id", id);
        params.addQueryParam("reco_id", recommendId);
        params.addQueryParam("play_id", playId);
        params.addQueryParam("cdata", cdata);

        // The RTS event below is recorded when the factory runs, with all six parameters already
        // in place.
        Config config = new Config()
                .setUrl(ApiUrls.buildApiUrl(ApiUrls.sharePath))
                .setCachePolicy(CachePolicy.NO_CACHE_ONLY_NETWORK)
                .setParams(params)
                .setMode(2)
                .setCallback(callback);
        // 上报事件
        RTSUtils.reportEvent("share", params.getAllParams());
        return new ShareRequest2(config);
    }

    public static ShareRequest2 shareVideo(String shareTo, int shareType, String recommendId, String id, String playId, String cdata) {
        // Delegates with a null callback, so nothing is notified when the request completes.
        return shareVideo(shareTo, shareType, recommendId, id, playId, cdata, null);
    }

    public ShareRequest2(Config config) {
        super(config);
    }

    @Override
    protected Result parse(String jsonContent) {
        // Returns null; the share response is not parsed.
        return null;
    }
}
