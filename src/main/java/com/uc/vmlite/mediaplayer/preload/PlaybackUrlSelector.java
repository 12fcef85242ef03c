/*
 * Chooses which URL and quality of a video to play or preload. getPlayUrl tries, in order, a rate
 * already cached by the preload library, a rate picked from the speed rules and the measured
 * speed, and finally the mp4_ld rate or the video's plain URL tagged default. The speed rules are
 * a static list, refilled by updateSpeedRules and kept sorted from fastest to slowest.
 */
package com.uc.vmlite.mediaplayer.preload;

import com.uc.base.task.BackgroundTask;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.ui.ugc.UGCPair;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.utils.DeviceUtils;
import com.uc.vmlite.utils.StringUtils;
import com.uc.vmlite.utils.SwitchConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PlaybackUrlSelector {
    /**
     * Replaced only by the task that updateSpeedRules posts; kept in descending speed order so
     * getUrlBySpeed tries higher qualities first.
     */
    private static List<SpeedInfo> speedRules = new ArrayList<>();

    /**
     * Parses quality and speed pairs on the calling thread, skipping non-object entries; missing
     * fields become an empty string and 0. The clear, refill and sort run together in a task built
     * to run on the main thread.
     */
    public static void updateSpeedRules(JSONArray array) {
        if (array == null) return;
        int length = array.length();
        List<SpeedInfo> list = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            JSONObject object = array.optJSONObject(i);
            if (object != null) {
                SpeedInfo speedInfo = new SpeedInfo();
                speedInfo.quality = object.optString("quality");
                speedInfo.speed = object.optInt("speed");
                list.add(speedInfo);
            }
        }

        BackgroundTask.fromRunnableBuilder(new Runnable() {
            @Override
            public void run() {
                speedRules.clear();
                speedRules.addAll(list);
                if (StringUtils.sizeOf(speedRules) > 1) {
                    Collections.sort(speedRules, (o1, o2) -> Integer.compare(o2.speed, o1.speed));
                }
            }
        }).runOnMainThread(true).build().execute();
    }

    /**
     * For a non-null video this never returns null, since getDefaultUrl always ends with a pair.
     */
    public static UGCPair getPlayUrl(UGCVideo video) {
        if (video == null) return null;
        UGCPair pair = PreloadHelper.getFirstCachedEntry(video);
        if (pair == null && shouldSelectBySpeed()) {
            pair = getUrlBySpeed(video);
        }

        if (pair == null) {
            pair = getDefaultUrl(video);
        }

        log("getPlayUrl: vid=" + video.getId() + ", quality=" + pair.getValue() + ", url=" + pair.getKey());
        return pair;
    }

    private static UGCPair getDefaultUrl(UGCVideo video) {
        UGCPair ldAttr = getUrlByQuality(video, "mp4_ld");
        if (ldAttr != null) return ldAttr;
        return new UGCPair(video.getUrl(), "default");
    }

    /**
     * Speed-based choice needs a screen width of at least 540 and a non-empty rule list;
     * getUrlBySpeed also checks the dynamic-speed switch.
     */
    private static boolean shouldSelectBySpeed() {
        if (!isWideScreen()) return false;
        return !StringUtils.isEmpty(speedRules);
    }

    /**
     * Keeps the rules whose speed is below the measured KB/s, still in descending order, and
     * returns the first whose quality the video has with a non-empty URL. Example: rules hd 800,
     * sd 400, ld 100 and a speed of 500 KB/s leave sd then ld, so sd wins if present.
     */
    private static UGCPair getUrlBySpeed(UGCVideo video) {
        if (StringUtils.isEmpty(speedRules) || !SwitchConfig.isVideoDynamicSpeedEnabled()) return null;
        int speed = SpeedTracker.getSpeed();
        int speedKb = speed / 1024;
        log("getAttrBySpeed(), speed=" + speedKb + " KB/s");
        List<SpeedInfo> list = new ArrayList<>();
        for (SpeedInfo speedInfo : speedRules) {
            if (speedKb > speedInfo.speed) {
                list.add(speedInfo);
            }
        }

        for (SpeedInfo speedInfo : list) {
            UGCPair urlByQuality = getUrlByQuality(video, speedInfo.quality);
            if (urlByQuality != null && !StringUtils.isEmpty(urlByQuality.getKey())) {
                log("getAttrBySpeed(), select quality:" + urlByQuality.getValue() + ", url=" + urlByQuality.getKey());
                return urlByQuality;
            }
        }


        return null;
    }

    private static void log(String msg) {
    }

    /**
     * Case-insensitive match; the first video rate with that quality wins.
     */
    private static UGCPair getUrlByQuality(UGCVideo video, String quality) {
        if (video == null || StringUtils.isEmpty(video.getVideoRates()) || StringUtils.isEmpty(quality))
            return null;
        for (UGCPair rate : video.getVideoRates()) {
            if (quality.equalsIgnoreCase(rate.getValue())) return rate;
        }
        return null;
    }

    private static boolean isWideScreen() {
        return DeviceUtils.getScreenWidth(BaseApplication.getAppContext()) >= 540;
    }
}
