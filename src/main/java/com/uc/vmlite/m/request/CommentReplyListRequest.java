/*
 * Loads a batch of replies in a comment thread and parses them as a tree with
 * CommentParser.parseCommentTreeList. create sends the video id, a start cid and a fixed count,
 * tags the Config with the action, and uses the network-first cache policy with cache time 24.
 */
package com.uc.vmlite.m.request;

import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine;
import com.uc.vmlite.ui.ugc.detailduet.videorelated.comment.CommentParser;

import org.json.JSONException;

public class CommentReplyListRequest extends BaseRequest {

    /**
     * Requests 10 replies per call, starting at cid. topCommentCid is sent as the int
     * cid_start_include, and action only sets the request tag.
     */
    public static CommentReplyListRequest create(int action, String vid, String cid,
                                                 int topCommentCid, Callback2 callback) {

        BaseRequest2 params = BaseRequest2.create();
        params.addQueryParam("vid", vid);
        // The start point is a String cid, while the inclusive start on the line after next is an
        // int.
        params.addQueryParam("cid_start", cid);
        params.addIntParam("num", 10);
        params.addIntParam("cid_start_include", topCommentCid);

        // Unlike CommentListRequest, which is network-only, replies use NETWORK_FIRST_CACHE_AFTER
        // with cache time 24.
        Config config = new Config()
                .setUrl(ApiUrls.buildApiUrl(ApiUrls.commentListStackPath))
                .setCachePolicy(NetworkEngine.CachePolicy.NETWORK_FIRST_CACHE_AFTER.withCacheTime(24))
                .setParams(params)
                .setRequestTag(action)
                .setMode(2)
                .setCallback(callback);

        return new CommentReplyListRequest(config);
    }

    public CommentReplyListRequest(Config config) {
        super(config);
    }

    /**
     * Any JSONException from the tree parser passes to the caller.
     */
    @Override
    protected Result parse(String result) throws JSONException {

        return CommentParser.parseCommentTreeList(result);
    }
}
