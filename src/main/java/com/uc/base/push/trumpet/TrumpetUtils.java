/*
 * Helpers for Trumpet pulls: turning API pull results into push objects, and choosing and
 * recording the time between pulls.
 */
package com.uc.base.push.trumpet;

import android.text.format.DateUtils;

import com.uc.base.net.model.PullData;
import com.uc.base.push.bean.TrumpetPushData;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.AppPrefs;

import java.util.ArrayList;
import java.util.List;

public class TrumpetUtils {

    /**
     * API 返回的数据解析成 Push 的数据.
     */
    public static List<TrumpetPushData> toTrumpetPushList(List<PullData> pullData) {
        List<TrumpetPushData> result = new ArrayList<TrumpetPushData>();

        if (pullData != null && !pullData.isEmpty()) {
            for (PullData data : pullData) {
                TrumpetPushData push = new TrumpetPushData();
                push.loadByPullData(data);
                result.add(push);
                // push_last_id is overwritten for every item, so after the loop it holds the last
                // item's value; an empty list leaves it untouched.
                AppConfig.setConfig("push_last_id", push.getLastId());
            }
        }

        return result;
    }

    /**
     * A failure retries after 5 s and debug mode uses 15 s. Otherwise the interval is 30 min,
     * unless config_trumpet_interval lies between 20 min and 2 h inclusive. Example: 3,600,000 ms
     * is used as is, while 600,000 ms falls back to 30 min.
     */
    static long getPullInterval(boolean isFailure) {
        long interval;
        if (isFailure) {
            interval = 5000;
        } else if (!AppConfig.debugMode) {
            interval = 30 * DateUtils.MINUTE_IN_MILLIS;
            long intervalNetwork = AppConfig.getConfigInt("config_trumpet_interval");
            if (intervalNetwork >= 20 * DateUtils.MINUTE_IN_MILLIS && intervalNetwork <= 2 * DateUtils.HOUR_IN_MILLIS) {
                interval = intervalNetwork;
            }
        } else {
            interval = 15 * 1000;
        }
        return interval;
    }

    static void saveLastPullTime() {
        long last = System.currentTimeMillis();
        AppPrefs.setLastTrumpetPullTime(last);
    }

    static long getLastPullTime() {
        return AppPrefs.getLastTrumpetPullTime();
    }

}
