/*
 * Fetches data for the signed-in user and parses it with UgcFeedParser.parseHashtagTrending. The
 * only parameter is the uid from LoginHelper.
 */
package com.uc.vmlite.m.request;

import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine.CachePolicy;
import com.uc.vmlite.ui.ugc.UgcFeedParser;

import org.json.JSONException;

public class UserVideoListRequest extends BaseRequest {

    public static UserVideoListRequest fetchUserVideos(Callback2 callback) {
        BaseRequest2 params = BaseRequest2.create();
        // Sent as whatever LoginHelper.getUid returns at build time; a later login change does not
        // update the request.
        params.addQueryParam("uid", LoginHelper.getUid());

        Config config = new Config()
                .setUrl(ApiUrls.buildApiUrl(ApiUrls.hashtagTrendingPath))
                .setCachePolicy(CachePolicy.NO_CACHE_ONLY_NETWORK.withCacheTime(24))
                .setParams(params)
                .setMode(2)
                .setCallback(callback);

        return new UserVideoListRequest(config);
    }

    public UserVideoListRequest(Config config) {
        super(config);
    }

    @Override
    protected Result parse(String jsonContent) throws JSONException {
        // A malformed body throws JSONException out of parse.
        return UgcFeedParser.parseHashtagTrending(jsonContent);
    }
}
