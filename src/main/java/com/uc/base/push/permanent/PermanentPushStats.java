/*
 * Logs permanent-push analytics events. In the arrival and expiry events, empty extraInfo, batchId
 * and bizId values are sent as "". Display and click reports go through PushReporter.
 */
package com.uc.base.push.permanent;

import com.uc.base.push.bean.PermanentPushData;
import com.uc.base.push.stat.PushReporter;
import com.uc.vmlite.common.Analytics;
import com.elverix.base.util.CommonUtils;

public class PermanentPushStats {

    static void reportArriveEvent(PermanentPushData pushData, String source) {
        // push_refer is the data's own source as loaded from PullData, because handlePulledList
        // reports arrival before saveToCache rewrites it; the separate "source" key is the pull
        // source passed in.
        Analytics
                .getInstance()
                .logEvent("push_arrive",
                        "push_refer", pushData.getSource(),
                        "extra_info", CommonUtils.isEmpty(pushData.getExtraInfo()) ? "" : pushData.getExtraInfo(),
                        "batch_id", CommonUtils.isEmpty(pushData.getBatchId()) ? "" : pushData.getBatchId(),
                        "biz_id", CommonUtils.isEmpty(pushData.getBizId()) ? "" : pushData.getBizId(),
                        "source", source
                );
    }

    /**
     * Unlike the arrival event, no pull source is logged here.
     */
    static void reportExpiredEvent(PermanentPushData pushData) {
        Analytics
                .getInstance()
                .logEvent("push_expired", "push_refer", pushData.getSource(),
                        "extra_info", CommonUtils.isEmpty(pushData.getExtraInfo()) ? "" : pushData.getExtraInfo(),
                        "batch_id", CommonUtils.isEmpty(pushData.getBatchId()) ? "" : pushData.getBatchId(),
                        "biz_id", CommonUtils.isEmpty(pushData.getBizId()) ? "" : pushData.getBizId());
    }

    /**
     * Display and click both pass the fixed labels "DATA" and "PERMANENT".
     */
    public static void reportDisplay(PermanentPushData pushData) {
        PushReporter.reportShow(pushData, "DATA", "PERMANENT");
    }

    public static void reportClick(PermanentPushData pushData) {
        PushReporter.reportClick(pushData, "DATA", "PERMANENT");
    }
}
