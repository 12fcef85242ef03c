/*
 * Filters trumpet pushes and saves the valid ones as notices, taking them either from a list
 * handed in or from a job ping request. dispatch keeps only biz types 9, 10 and 66 and reports
 * each as arrived. It drops video pushes when the ntf_video switch is off and reports expired
 * ones. The rest go to deliver, which marks them delivered, sets their source and saves them
 * through NoticeManager.
 */
package com.uc.base.push;

import android.text.TextUtils;

import com.uc.base.push.bean.TrumpetPushData;
import com.uc.base.push.notice.NoticeManager;
import com.uc.base.push.stat.PushEventReporter;
import com.uc.base.push.trumpet.TrumpetReporter;
import com.uc.base.push.trumpet.TrumpetUtils;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.network.BaseRequest.Callback2;
import com.uc.vmlite.network.BaseRequest.Result;
import com.uc.vmlite.m.request.PingPushRequest;

import java.util.List;

public class TrumpetPushDispatcher {
    /**
     * 调度Trumpet推送数据,将其推送到通知中心展示
     */
    public static void dispatch(String source, List<TrumpetPushData> aData) {
        // Items of any other biz type are skipped without a report; aData must not be null.
        for (int i = 0; i < aData.size(); i++) {
            TrumpetPushData data = aData.get(i);
            if (data.getBizType() == 9
                    || data.getBizType() == 10 || data.getBizType() == 66) {

                PushEventReporter.reportArrive(data, source);

                if (PushTypes.PushTarget.video_detail.name().equals(data.getType()) && !AppConfig.getConfigBool("ntf_video", true)) {
                    PushEventReporter.reportIgnore(data);
                } else {
                    // Expiry is in seconds and inclusive: with showEnd 1000, a push checked at
                    // second 1000 is reported as expired with save-fail code 0.
                    long now = System.currentTimeMillis() / 1000;
                    long expireTime = data.getShowEnd();
                    if (now >= expireTime) {
                        TrumpetReporter.reportSaveFail(data, 0);
                        TrumpetReporter.reportExpired(data);
                    } else {
                        deliver(data, source);
                    }
                }
            }
        }

    }

    private static void deliver(TrumpetPushData pushData, String source) {
        if (pushData == null) {
            return;
        }

        pushData.setStatus(PushConstants.STATUS_DELIVERED);
        // Only the exact source fcm is kept; every other source, including job, is stored as ping.
        if (!TextUtils.isEmpty(source) && TextUtils.equals(source, "fcm")) {
            pushData.setSource("fcm");
        } else {
            pushData.setSource("ping");
        }
        NoticeManager.getInstance().saveNotice(pushData);
        TrumpetReporter.reportSave(pushData);
    }

    public static void pullJobPush() {
        PingPushRequest.create(new Callback2() {
            @Override
            public void onSuccess(Result result) {
                // Only statusCode 1 with non-null data is dispatched, and other successes are
                // dropped silently. An exception from conversion or dispatch is caught, so it does
                // not escape the callback.
                if (result == null || result.statusCode != 1) {
                    return;
                }
                if (result.data != null) {
                    TrumpetReporter.reportRequestSuccess("job");
                    try {
                        TrumpetPushDispatcher.dispatch("job", TrumpetUtils.toTrumpetPushList((List) result.data));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                TrumpetReporter.reportRequestFail("job", e);
            }
        }).execute();
    }
}
