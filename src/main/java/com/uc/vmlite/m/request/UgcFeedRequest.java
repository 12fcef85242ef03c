/*
 * Requests one page of items from the URL built by ApiUrls.getMaterialPageListUrl, sent
 * network-only. The body is parsed with UgcFeedParser.parseRecordMv.
 */
package com.uc.vmlite.m.request;

import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine;
import com.uc.vmlite.ui.ugc.UgcFeedParser;

import org.json.JSONException;

public class UgcFeedRequest extends BaseRequest {

    public static UgcFeedRequest create(int page, int pageSize, Callback2 callback) {

        BaseRequest2 params = BaseRequest2.create();
        params.addIntParam("page", page);
        // The size key here is camel-case "pageSize", while the list requests in this package send
        // lowercase "pagesize".
        params.addIntParam("pageSize", pageSize);

        Config config = new Config()
                .setUrl(ApiUrls.getMaterialPageListUrl())
                .setCachePolicy(NetworkEngine.CachePolicy.NO_CACHE_ONLY_NETWORK.withCacheTime(24))
                .setParams(params)
                .setMode(2)
                .setCallback(callback);

        return new UgcFeedRequest(config);
    }

    public UgcFeedRequest(Config config) {
        super(config);
    }

    /**
     * A JSONException from parseRecordMv passes to the caller.
     */
    @Override
    protected Result parse(String result) throws JSONException {
        return UgcFeedParser.parseRecordMv(result);
    }
}
