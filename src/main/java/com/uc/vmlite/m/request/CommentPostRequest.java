/*
 * Posts a comment on a video. create adds the video ids, the comment body, an optional parent
 * reference and the tracking fields to the parameters, then builds a network-only Config. Before
 * returning the request, create reports the same parameter map to RTSUtils as a "comment" event,
 * so the event fires whenever a request is built, even one that is never executed. parse reads the
 * reply with CommentParser.parseResponse.
 */
package com.uc.vmlite.m.request;

import android.text.TextUtils;

import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.CommentParser;
import com.uc.vmlite.utils.RTSUtils;

import org.json.JSONException;

public class CommentPostRequest extends BaseRequest {

    public static CommentPostRequest create(String vid, String vuid,
                                            String fid, String comment,
                                            String parentCid, String tag, String id,
                                            String cdata, Callback2 callback) {
        BaseRequest2 params = BaseRequest2.create();
        params.addQueryParam("vid", vid);
        params.addQueryParam("vuid", vuid);

        params.addQueryParam("body", comment);
        // b64 is always sent as 1, whatever the comment holds.
        params.addIntParam("b64", 1);

        // ref is added only when there is a parent: a null or empty parentCid means no ref
        // parameter is sent, not an empty one.
        if (!TextUtils.isEmpty(parentCid)) {
            params.addQueryParam("ref", parentCid);
        }
        // reco_id, play_id and cdata are taken from tag, id and cdata and sent unchanged.
        params.addQueryParam("reco_id", tag);
        params.addQueryParam("play_id", id);
        params.addQueryParam("cdata", cdata);

        Config config = new Config()
                .setUrl(ApiUrls.buildApiUrl(ApiUrls.commentSetPath))
                .setCachePolicy(NetworkEngine.CachePolicy.NO_CACHE_ONLY_NETWORK)
                .setParams(params)
                .setMode(2)
                .setCallback(callback);
        //rts comment
        RTSUtils.reportEvent("comment", params.getAllParams());

        return new CommentPostRequest(config);
    }

    public CommentPostRequest(Config config) {
        super(config);
    }

    @Override
    protected Result parse(String result) throws JSONException {
        return CommentParser.parseResponse(result);
    }

}
