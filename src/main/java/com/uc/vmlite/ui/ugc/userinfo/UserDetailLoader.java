/*
 * Fetches a user's detail for the given user id through VideoDetailRequest. On success it hands
 * the result to DetailCallback. Success and error both log a load_userdetail analytics event with
 * elapsed milliseconds and a succ flag of 1 or 0. The callback gets nothing on error.
 */
package com.uc.vmlite.ui.ugc.userinfo;

import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.entity.UGCUserDetail;
import com.uc.vmlite.network.BaseRequest.Callback2;
import com.uc.vmlite.network.BaseRequest.Result;
import com.uc.vmlite.m.request.VideoDetailRequest;

public class UserDetailLoader {

    private DetailCallback callback;
    private String userId;

    public interface DetailCallback {
        void onLoaded(UGCUserDetail userDetail);
    }

    public UserDetailLoader(String userId, DetailCallback callback) {
        this.userId = userId;
        this.callback = callback;
    }

    public void load() {
        // Taken before the request is built, so elapsed time covers the whole round trip.
        long startTime = System.currentTimeMillis();
        VideoDetailRequest.fetchVideoDetail(userId, new Callback2() {
            @Override
            public void onSuccess(Result result) {
                long elapse = System.currentTimeMillis() - startTime;
                if (UserDetailLoader.this.callback != null) {
                    // result.data is cast to UGCUserDetail here, so any other payload type throws;
                    // a null callback skips delivery but still logs.
                    UserDetailLoader.this.callback.onLoaded((UGCUserDetail) result.data);
                }
                trackLoad(userId, elapse, 1);
            }

            @Override
            public void onError(Exception error) {
                long elapse = System.currentTimeMillis() - startTime;
                // The error itself is not passed on; only the timing with succ 0 is recorded.
                trackLoad(userId, elapse, 0);
            }

            private void trackLoad(String uid, long elapse, int code) {
                Analytics.getInstance().logEvent("ugc_video", "action", "load_userdetail", "uid", uid, "time", elapse,
                        "succ", code);
            }
        }).execute();
    }
}
