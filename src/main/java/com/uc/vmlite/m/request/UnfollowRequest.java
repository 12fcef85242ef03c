/*
 * Unfollows by sending vuids as following_id over the network, and reads the reply with
 * parseFollowState, the same parser FollowRequest uses. Unlike FollowRequest, no RTS event is
 * reported here.
 */
package com.uc.vmlite.m.request;

import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine;
import com.uc.vmlite.ui.ugc.UgcFeedParser;

import org.json.JSONException;

public class UnfollowRequest extends BaseRequest {

    public static UnfollowRequest create(String vuids, Callback2 callback) {
        BaseRequest2 params = BaseRequest2.create();
        // The string is sent unchanged under the same key FollowRequest uses for its target.
        params.addQueryParam("following_id", vuids);

        Config config = new Config()
                .setUrl(ApiUrls.buildApiUrl(ApiUrls.followDelPath))
                .setCachePolicy(NetworkEngine.CachePolicy.NO_CACHE_ONLY_NETWORK.withCacheTime(24))
                .setParams(params)
                .setMode(2)
                .setCallback(callback);

        return new UnfollowRequest(config);
    }

    public UnfollowRequest(Config config) {
        super(config);
    }

    /**
     * A JSONException from parseFollowState passes to the caller.
     */
    @Override
    protected Result parse(String result) throws JSONException {
        return UgcFeedParser.parseFollowState(result);
    }

}
