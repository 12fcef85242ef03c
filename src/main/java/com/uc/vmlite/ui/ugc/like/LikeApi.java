/*
 * Sends like and dislike requests for a video and reports the outcome through a LikeCallback. Both
 * methods put the same five query parameters on a BaseRequest2 and post it network-only to their
 * own endpoint. In the response handler, only a non-empty JSON body whose status is "1" counts as
 * success. Right after posting, without waiting for the reply, each method also sends a real-time
 * event with the request parameters and logs a LikeStats analytics event.
 */
package com.uc.vmlite.ui.ugc.like;

import android.text.TextUtils;

import com.uc.vmlite.network.ApiException;
import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine;
import com.uc.vmlite.utils.RTSUtils;

import org.json.JSONObject;

public class LikeApi {

    public void like(String reco_id, String id, String play_id, String cdata, String uploader_uid, LikeCallback callback) {
        // Each argument becomes a query parameter under its own name. The same parameter set is
        // reused as the payload of the real-time event below.
        BaseRequest2 request = BaseRequest2.create();
        request.addQueryParam("reco_id", reco_id);
        request.addQueryParam("id", id);
        request.addQueryParam("play_id", play_id);
        request.addQueryParam("cdata", cdata);
        request.addQueryParam("uploader_uid", uploader_uid);
        String url = ApiUrls.buildApiUrl(ApiUrls.likeVideoPath);
        // The request bypasses the cache and goes to the network only.
        NetworkEngine.getInstance().postWithPolicy(url, request, NetworkEngine.CachePolicy.NO_CACHE_ONLY_NETWORK,
                new NetworkEngine.ResponseCallback() {
                    @Override
                    public boolean onSuccess(String response) {
                        try {
                            // An empty body, a status other than "1", or a body that is not valid
                            // JSON all end in notifyFailure, so each response delivered here
                            // produces exactly one callback.
                            if (!TextUtils.isEmpty(response)) {
                                JSONObject object = new JSONObject(response);
                                String status = object.optString("status");
                                if ("1".equals(status))
                                    notifySuccess(callback);
                                else
                                    notifyFailure(callback);
                            } else {
                                notifyFailure(callback);
                            }
                        } catch (Exception e) {
                            notifyFailure(callback);
                            e.printStackTrace();
                        }
                        return false;
                    }

                    @Override
                    public void onError(ApiException error) {
                        notifyFailure(callback);
                    }
                });
        // These reports run when the request is posted, so they are logged even if the request
        // later fails.
        RTSUtils.reportEvent("like", request.getAllParams());
        LikeStats.reportLike();
    }

    /**
     * Same as like except for the endpoint and the reporting calls made afterwards.
     */
    public void dislike(String reco_id, String id, String play_id, String cdata, String uploader_uid, LikeCallback callback) {
        BaseRequest2 request = BaseRequest2.create();
        request.addQueryParam("reco_id", reco_id);
        request.addQueryParam("id", id);
        request.addQueryParam("play_id", play_id);
        request.addQueryParam("cdata", cdata);
        request.addQueryParam("uploader_uid", uploader_uid);
        String url = ApiUrls.buildApiUrl(ApiUrls.dislikeVideoPath);
        NetworkEngine.getInstance().postWithPolicy(url, request, NetworkEngine.CachePolicy.NO_CACHE_ONLY_NETWORK,
                new NetworkEngine.ResponseCallback() {
                    @Override
                    public boolean onSuccess(String response) {
                        try {
                            if (!TextUtils.isEmpty(response)) {
                                JSONObject object = new JSONObject(response);
                                String status = object.optString("status");
                                if ("1".equals(status))
                                    notifySuccess(callback);
                                else
                                    notifyFailure(callback);
                            } else {
                                notifyFailure(callback);
                            }
                        } catch (Exception e) {
                            notifyFailure(callback);
                            e.printStackTrace();
                        }
                        return false;
                    }

                    @Override
                    public void onError(ApiException error) {
                        notifyFailure(callback);
                    }
                });
        RTSUtils.reportEvent("dislike", request.getAllParams());
        LikeStats.reportDislike();
    }

    /**
     * Callers may pass a null callback, in which case both notify helpers do nothing.
     */
    private void notifySuccess(LikeCallback callback) {
        if (callback != null)
            callback.onSuccess();
    }

    private void notifyFailure(LikeCallback callback) {
        if (callback != null)
            callback.onFailure();
    }
}
