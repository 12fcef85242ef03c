package com.uc.vmlite.network.request;

import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine.CachePolicy;

/**
 * Tells the server that a video was shared: where to, how, and the video with its uploader,
 * category and type. The response is not read.
 */
public class ShareReportRequest extends BaseRequest {

    public static ShareReportRequest create(String shareTo, int shareType, String uploaderId, String videoId,
                                            String category, String videoType) {
        BaseRequest2 params = BaseRequest2.create();
        params.addQueryParam("share_to", shareTo);
        params.addIntParam("shareType", shareType);
        params.addQueryParam("vuid", uploaderId);
        params.addQueryParam("id", videoId);
        params.addQueryParam("category", category);
        params.addQueryParam("video_type", videoType);

        Config config = new Config()
                .setUrl(ApiUrls.buildApiUrl(ApiUrls.sharePath))
                .setCachePolicy(CachePolicy.NO_CACHE_ONLY_NETWORK)
                .setParams(params)
                .setMode(Config.MODE_POST);
        return new ShareReportRequest(config);
    }

    public ShareReportRequest(Config config) {
        super(config);
    }

    @Override
    protected Result parse(String json) {
        return new Result();
    }
}
