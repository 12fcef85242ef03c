/*
 * Sends three analytics events, preload_task, video_data_complete and video_speed_updated, each as
 * a map of string values. PreloadManager reports library task states and PreloadFacade reports
 * when playing data completes.
 */
package com.uc.vmlite.mediaplayer.preload;

import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.utils.StringUtils;
import com.uc.vmlite.utils.TextFormatUtils;

import java.util.HashMap;
import java.util.Map;

class PreloadStatistics {
    /**
     * A null task sends nothing; a null or empty rmReason is sent as an empty string, and state
     * and reason are turned to decimal text.
     */
    static void reportTaskState(ApolloPreloadWrapper.Task task, int state, int reason) {
        if(task == null) return;
        Map<String, String> map = new HashMap<>();
        map.put("vid", task.videoId);
        map.put("quality", task.quality);
        map.put("url", task.url);
        map.put("state", "" + state);
        map.put("extra", "" + reason);
        map.put("rm_reason", StringUtils.isEmpty(task.rmReason) ? "" : task.rmReason);
        Analytics.getInstance().logEventMap("preload_task", map);
    }

    static void reportDataComplete(String vid, int speed) {
        Map<String, String> map = new HashMap<>();
        map.put("vid", TextFormatUtils.nullToEmpty(vid));
        map.put("speed", "" + speed);
        Analytics.getInstance().logEventMap("video_data_complete", map);

    }

    public static void reportSpeedUpdated(int speed, String vid, String reason) {
        Map<String, String> map = new HashMap<>();
        map.put("vid", TextFormatUtils.nullToEmpty(vid));
        map.put("speed", "" + speed);
        map.put("reason", reason);
        Analytics.getInstance().logEventMap("video_speed_updated", map);
    }

}
