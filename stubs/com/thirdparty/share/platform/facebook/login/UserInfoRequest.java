/*
 * Stand-in for the maker's share and sign-in SDK (com.thirdparty.share): the Facebook profile
 * request. Sign-in is a service that is not rebuilt, so the profiles come from the run: it adds
 * the accounts it signs in with (addAccount), keyed by their access token. An unknown token fails
 * as the real request does.
 */
package com.thirdparty.share.platform.facebook.login;

import android.os.Handler;
import android.os.Looper;

import com.thirdparty.share.bean.UserInfo;
import com.thirdparty.share.net.ShareRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserInfoRequest {
    private static final Map<String, UserInfo> accounts = new ConcurrentHashMap<>();

    private final String token;
    private final ShareRequest.ResponseListener<UserInfo> listener;

    private UserInfoRequest(String token, ShareRequest.ResponseListener<UserInfo> listener) {
        this.token = token;
        this.listener = listener;
    }

    public static void addAccount(String token, UserInfo userInfo) {
        accounts.put(token, userInfo);
    }

    public static UserInfoRequest create(String token, ShareRequest.ResponseListener<UserInfo> listener) {
        return new UserInfoRequest(token, listener);
    }

    /**
     * Answers on the main thread, as the real request does.
     */
    public void sendRequest() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) {
                return;
            }
            UserInfo userInfo = token == null ? null : accounts.get(token);
            if (userInfo != null) {
                listener.onResponseSuccess(userInfo, token, false);
            } else {
                listener.onResponseFailure(new IllegalStateException("no account for this token"), token);
            }
        });
    }
}
