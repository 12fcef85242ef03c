/*
 * Fetches the comments of one video over the network with no cache, sending vid and cid. The reply
 * is turned into a comment list by CommentParser.parseCommentList.
 */
package com.uc.vmlite.m.request;

import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.CommentParser;

import org.json.JSONException;

public class CommentListRequest extends BaseRequest {

    public static CommentListRequest create(String vid, String vuid, String cid, Callback2 callback) {
        BaseRequest2 params = BaseRequest2.create();
        // vid and cid are added as query parameters exactly as passed in.
        params.addQueryParam("vid", vid);
        params.addQueryParam("cid", cid);

        Config config = new Config()
                .setUrl(ApiUrls.buildApiUrl(ApiUrls.commentDelPath))
                .setCachePolicy(NetworkEngine.CachePolicy.NO_CACHE_ONLY_NETWORK)
                .setParams(params)
                .setMode(2)
                .setCallback(callback);

        return new CommentListRequest(config);

    }

    public CommentListRequest(Config config) {
        super(config);
    }

    /**
     * No null or error handling happens here; any JSONException from the parser goes to the caller
     * instead of a null result.
     */
    @Override
    protected Result parse(String result) throws JSONException {

        return CommentParser.parseCommentList(result);
    }
}
