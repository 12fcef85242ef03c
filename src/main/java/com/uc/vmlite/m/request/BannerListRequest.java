/*
 * Requests the banner list from the fixed path "/v2/ugc/getbanners" with no parameters and
 * network-only caching. parse does no JSON work and returns the raw body as the Result data, so
 * whoever receives the result must decode it.
 */
package com.uc.vmlite.m.request;

import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine;

public class BannerListRequest extends BaseRequest {
    public static BannerListRequest create(Callback2 callback) {
        BaseRequest2 params = BaseRequest2.create();

        Config config = new Config()
                .setUrl(ApiUrls.buildApiUrl("/v2/ugc/getbanners"))
                .setCachePolicy(NetworkEngine.CachePolicy.NO_CACHE_ONLY_NETWORK)
                .setParams(params)
                .setMode(2)
                .setCallback(callback);

        return new BannerListRequest(config);
    }

    public BannerListRequest(Config config) {
        super(config);
    }

    /**
     * Only data is assigned, so a null body gives a Result whose data is null, and no exception is
     * thrown.
     */
    @Override
    protected Result parse(String result) {
        Result<String> response = new Result<>();
        response.data = result;
        return response;
    }
}
