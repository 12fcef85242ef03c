/*
 * Loads the trending hashtag list once per call and reports it through a single TrendingCallback.
 * It checks connectivity first and reports an offline state as an error without sending a request.
 * Otherwise it executes the request and casts the response data to HashTagTrending. Callbacks fire
 * only when one is set, so setCallback should come before loadTrending.
 */
package com.uc.vmlite.ui.discover.label;

import com.uc.base.net.model.HashTagTrending;
import com.uc.vmlite.network.BaseRequest.Callback2;
import com.uc.vmlite.network.BaseRequest.Result;
import com.uc.vmlite.m.request.UserVideoListRequest;
import com.uc.vmlite.utils.NetworkUtils;

public class TrendingLoader {
    private TrendingCallback callback;

    public interface TrendingCallback {
        void onTrendingLoaded(HashTagTrending tagTrending);
        void onLoadError(String error);
    }

    public void setCallback(TrendingCallback callback) {
        this.callback = callback;
    }

    public void loadTrending() {
        // When offline, the callback gets the fixed message and no request is built.
        if (!NetworkUtils.isConnected()) {
            if (callback != null) {
                callback.onLoadError("network error!");
            }
            return;
        }

        UserVideoListRequest.fetchUserVideos(new Callback2() {

            @Override
            public void onSuccess(Result response) {
                if (response != null) {
                    // If the response data is not a HashTagTrending, this cast throws
                    // ClassCastException.
                    HashTagTrending tagTrending = (HashTagTrending) response.data;
                    if (callback != null) {
                        callback.onTrendingLoaded(tagTrending);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    // getMessage may return null, and that value is passed through as is.
                    callback.onLoadError(e.getMessage());
                }
            }
        }).execute();
    }
}
