package com.uc.vmlite.ui.me.notice.api;

import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.uc.base.net.JsonCallback;
import com.uc.base.net.model.CommentAddResponse;
import com.uc.base.net.model.UnReadResponse;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.network.ApiException;
import com.uc.vmlite.network.ApiUrls;
import com.uc.vmlite.network.BaseRequest2;
import com.uc.vmlite.network.NetworkEngine;
import com.uc.vmlite.utils.StringUtils;

/**
 * Static wrappers for the notice endpoints. Every callback may be null, and each success handler
 * returns false to the engine.
 */
public class NoticeApi {

    public static void updateLike(String commentid, String classMsg, final JsonCallback<String> callback) {
        BaseRequest2 request = BaseRequest2.create();
        request.addQueryParam("oid", commentid);
        // The classMsg argument is sent as the seq parameter.
        request.addQueryParam("seq", classMsg);

        NetworkEngine.getInstance().postWithPolicy(ApiUrls.buildBaseUrl("/v1/usermsg/updatelikemsg"), request,
                NetworkEngine.CachePolicy.NETWORK_FIRST_CACHE_AFTER, new NetworkEngine.ResponseCallback() {
                    @Override
                    public boolean onSuccess(String responseData) {
                        if (callback != null) {
                            callback.onSuccess(responseData);
                        }

                        return false;
                    }

                    @Override
                    public void onError(ApiException error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                });
    }

    public static void addComment(String vid, String msgId, String comment, String atUserData, final JsonCallback<CommentAddResponse> callback) {
        BaseRequest2 request = BaseRequest2.create();
        request.addQueryParam("vid", vid);
        // The msgId argument is sent as vuid.
        request.addQueryParam("vuid", msgId);
        // The comment text is sent Base64-encoded with flags 0. b64 = 1 travels with it in the
        // same request. getBytes uses the platform default charset.
        request.addQueryParam("body", Base64.encodeToString(comment.getBytes(), 0));
        request.addIntParam("b64", 1);
        if (!TextUtils.isEmpty(atUserData)) {
            // ref is added only when atUserData is non-empty.
            request.addQueryParam("ref", atUserData);
        }

        NetworkEngine.getInstance().postWithPolicy(ApiUrls.buildGatewayUrl("/gateway/v1/newcomment/add_comment"), request,
                NetworkEngine.CachePolicy.NETWORK_FIRST_CACHE_AFTER, new NetworkEngine.ResponseCallback() {
                    @Override
                    public boolean onSuccess(String responseData) {
                        CommentAddResponse response = new Gson().fromJson(responseData, CommentAddResponse.class);
                        if (callback != null) {
                            callback.onSuccess(response);
                        }
                        return false;
                    }

                    @Override
                    public void onError(ApiException error) {
                        if (callback != null) {
                            callback.onError(error);
                        }

                    }
                });
    }

    public static void fetchUnreadCount(final JsonCallback<UnReadResponse> callback) {
        BaseRequest2 request = BaseRequest2.create();
        // Unread counts are requested for the current login uid.
        request.addQueryParam("oid", LoginHelper.getUid());
        NetworkEngine.getInstance().postWithPolicy(ApiUrls.buildBaseUrl("/v1/usermsg/classmsgunread"), request,
                NetworkEngine.CachePolicy.NETWORK_FIRST_CACHE_AFTER, new NetworkEngine.ResponseCallback() {
                    @Override
                    public boolean onSuccess(String responseData) {
                        // An empty response calls neither onSuccess nor onError.
                        if (!StringUtils.isEmpty(responseData)) {
                            try {
                                UnReadResponse response = new Gson().fromJson(responseData, UnReadResponse.class);
                                if (callback != null) {
                                    callback.onSuccess(response);
                                }
                                
                            } catch (Exception e) {
                                // A parse failure goes to onError as the raw exception, not as an
                                // ApiException.
                                if (callback != null) {
                                    callback.onError(e);
                                }
                            }
                        }
                        
                        return false;
                    }

                    @Override
                    public void onError(ApiException error) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                });
    }
}
