/*
 * Follows a user. create puts the target id and the tracking fields into the parameters, builds
 * the Config, and reports the same parameters to RTSUtils as a "follow" event before returning the
 * request. parse reads the follow state with UgcFeedParser.parseFollowState, the same parser
 * UnfollowRequest uses.
 */
package com.uc.vmlite.m.request;

import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine;
import com.uc.vmlite.ui.ugc.UgcFeedParser;
import com.uc.vmlite.utils.RTSUtils;

import org.json.JSONException;

public class FollowRequest extends BaseRequest {

    public static FollowRequest create(String vuid, String reco_id,
                                       String id, String play_id, String cdata,
                                       int follow_source, String start_way, Callback2 callback) {
        BaseRequest2 params = BaseRequest2.create();
        // The user to follow is sent as following_id, the same key UnfollowRequest uses.
        params.addQueryParam("following_id", vuid);
        params.addQueryParam("reco_id", reco_id);
        params.addQueryParam("id", id);
        params.addQueryParam("play_id", play_id);
        params.addQueryParam("cdata", cdata);
        // follow_source goes as an int parameter and start_way as a string, both unchanged.
        params.addIntParam("follow_source", follow_source);
        params.addQueryParam("start_way", start_way);

        Config config = new Config()
                .setUrl(ApiUrls.buildApiUrl(ApiUrls.followAddPath))
                .setCachePolicy(NetworkEngine.CachePolicy.NO_CACHE_ONLY_NETWORK.withCacheTime(24))
                .setParams(params)
                .setMode(2)
                .setCallback(callback);
        //rts follow
        RTSUtils.reportEvent("follow", params.getAllParams());

        return new FollowRequest(config);

    }

    /**
     * createSimple calls create with "" for reco_id, id, play_id and cdata, so those keys get
     * empty strings instead of null, and the follow event is still reported. For example,
     * createSimple("u1", 3, "x", cb) gives following_id u1, follow_source 3, start_way x and four
     * empty fields.
     */
    public static FollowRequest createSimple(String vuid, int follow_source,
                                       String start_way, Callback2 callback) {
        return create(vuid, "", "", "", "",
                follow_source, start_way, callback);
    }

    public FollowRequest(Config config) {
        super(config);
    }

    @Override
    protected Result parse(String result) throws JSONException {
        return UgcFeedParser.parseFollowState(result);
    }

}
