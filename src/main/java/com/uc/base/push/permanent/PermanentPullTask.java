/*
 * Singleton PullScheduler that fetches permanent pushes through ToolPullRequest. On a valid
 * response, it first hands the raw response to the scheduler callback, then converts each PullData
 * into PermanentPushData and passes the list to PermanentPushManager.handlePulledList. The
 * overrides at the end supply the scheduler's retry and timing values.
 */
package com.uc.base.push.permanent;

import com.uc.base.net.model.PullData;
import com.uc.base.net.model.PullResponse;
import com.uc.base.push.PullScheduler;
import com.uc.base.push.bean.PermanentPushData;
import com.uc.vmlite.network.BaseRequest.Callback2;
import com.uc.vmlite.network.BaseRequest.Result;
import com.uc.vmlite.m.request.ToolPullRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述: 通过api pull完成永久推送的拉取.
 */
public class PermanentPullTask extends PullScheduler {
    private static volatile PermanentPullTask instance = null;

    /**
     * Double-checked locking on the volatile field; the lock is the PullScheduler class object,
     * not this class.
     */
    public static PermanentPullTask getInstance() {
        if (null == instance) {
            synchronized (PullScheduler.class) {
                if (null == instance) {
                    instance = new PermanentPullTask();
                }
            }
        }
        return instance;
    }

    @Override
    protected String getSourceName() {
        return "permanent_push";
    }

    @Override
    protected void requestData(final String source, final PullCallback callback) {
        ToolPullRequest.create(new Callback2() {

            @Override
            public void onSuccess(Result ret) {
                // On a non-success status or missing data this reports a failure to callback.
                if (ret == null || ret.statusCode != 1 || ret.data == null) {
                    callback.onFailure(new Exception("invalid pull response"));
                    return;
                }
                PullResponse pullResponse = (PullResponse) ret.data;
                // The callback is told of success before the items are handled, so a later
                // exception in handling does not turn this into a failure.
                callback.onSuccess(pullResponse);
                List<PermanentPushData> permanentPushDatas = toPermanentList(pullResponse.data);
                PermanentPushManager.handlePulledList(source, permanentPushDatas);
            }

            @Override
            public void onError(Exception e) {
                callback.onFailure(e);
            }
        }).execute();
    }

    /**
     * A null or empty input gives an empty list, which handlePulledList then loops over zero
     * times.
     */
    private List<PermanentPushData> toPermanentList(List<PullData> l) {
        List<PermanentPushData> permanentPushDatas = new ArrayList<>();
        if (l != null && !l.isEmpty()) {
            for (PullData data : l) {
                PermanentPushData permanentPushData = new PermanentPushData();
                permanentPushData.loadByPullData(data);
                permanentPushDatas.add(permanentPushData);
            }
        }
        return permanentPushDatas;
    }

    @Override
    public int getFailRetryDelayMs() {
        // The values are a 5,000 ms failure retry delay, 3 retries, a 1,800,000 ms (30 min) ping
        // interval and a 600,000 ms (10 min) timeout.
        return 5000;
    }

    @Override
    protected int getRetryLimit() {
        return 3;
    }

    @Override
    protected int getPingIntervalMs() {
        return 1000 * 60 * 30;
    }

    @Override
    protected int getTimeoutMs() {
        return 1000 * 60 * 10;
    }
}
