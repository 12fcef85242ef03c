/*
 * Builds the request for one uploader's video list and reads the reply. create collects the query
 * parameters, including a location read from AppConfig, into a Config with the network-first cache
 * policy and the caller's callback, then wraps that Config in a new request. parse gives the
 * response body and the "author_video_list" label to UgcFeedParser.parseVideoList.
 */
package com.uc.vmlite.m.request;

import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine;
import com.uc.vmlite.ui.ugc.UgcFeedParser;

import org.json.JSONException;

public class AuthorVideoListRequest2 extends BaseRequest {

    /**
     * keyword is sent as refresh_flag and vuid as uploader_uid. action is not sent and only goes
     * to setRequestTag.
     */
    public static AuthorVideoListRequest2 create(int action, String keyword,
                                                     String vuid, int page,
                                                     String slot, Callback2 callback) {
        BaseRequest2 params = BaseRequest2.create();

        params.addQueryParam("uploader_uid", vuid);
        params.addIntParam("page", page);
        params.addQueryParam("refresh_flag", keyword);
        params.addQueryParam("slot", slot);//版位
        // geo is the lon and lat config values joined by a comma, so lon 1.5 and lat 2.5 are sent
        // as "1.5,2.5"; geo_time on the next line sends the location_time config value beside it.
        params.addQueryParam("geo", AppConfig.getConfig("lon") + "," + AppConfig.getConfig("lat"));
        params.addQueryParam("geo_time", AppConfig.getConfig("location_time"));

        // withCacheTime(24) sets the cache time on the NETWORK_FIRST_CACHE_AFTER policy, and
        // setRequestTag(action) tags the config.
        Config config = new Config()
                .setUrl(ApiUrls.buildApiUrl(ApiUrls.ugcVideoListPath))
                .setCachePolicy(NetworkEngine.CachePolicy.NETWORK_FIRST_CACHE_AFTER.withCacheTime(24))
                .setParams(params)
                .setRequestTag(action)
                .setMode(2)
                .setCallback(callback);

        return new AuthorVideoListRequest2(config);
    }

    public AuthorVideoListRequest2(Config config) {
        super(config);
    }

    /**
     * The whole body goes to the shared parser, and any JSONException it throws passes to the
     * caller of parse.
     */
    @Override
    protected Result parse(String result) throws JSONException {
        return UgcFeedParser.parseVideoList(result, "author_video_list");
    }
}
