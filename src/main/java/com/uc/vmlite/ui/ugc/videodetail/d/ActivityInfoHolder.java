/*
 * Single process-wide holder that fetches activity info for the video detail scene and keeps the
 * last good result. The nested holder class creates the instance when it is first accessed.
 * loadActivityInfo starts the request, and only a non-null result whose data is an ActivityInfo
 * replaces the stored value; errors leave the stored value unchanged.
 */
package com.uc.vmlite.ui.ugc.videodetail.d;

import com.uc.vmlite.entity.ActivityInfo;
import com.uc.vmlite.network.BaseRequest.Callback2;
import com.uc.vmlite.network.BaseRequest.Result;
import com.uc.vmlite.m.request.ActivityInfoRequest;

public class ActivityInfoHolder {

    private ActivityInfo activityInfo = null;
    private static ActivityInfoHolder instance;

    private ActivityInfoHolder() {

    }

    public static ActivityInfoHolder getInstance() {
        if (instance == null) {
            instance = SingletonHolder.instance;
        }
        return instance;
    }

    public void loadActivityInfo() {
        ActivityInfoRequest.fetchByScene("UGCVideoDetail", new Callback2() {
            @Override
            public void onSuccess(Result result) {
                if (result != null) {
                    if (result.data instanceof ActivityInfo) {
                        activityInfo = (ActivityInfo) result.data;
                    }
                }
            }

            @Override
            public void onError(Exception e) {

            }
        }).execute();
    }

    private static class SingletonHolder {
        public static ActivityInfoHolder instance = new ActivityInfoHolder();
    }
}
