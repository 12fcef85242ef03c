/*
 * Holds the preload settings as a process-wide singleton: the server rule parsed by updateConfig,
 * plus the scene and disabled flags set by PreloadManager. Until a rule arrives, preloading counts
 * as unsupported, quality sizes are -1, the threshold is Integer.MAX_VALUE and the count is 5.
 */
package com.uc.vmlite.mediaplayer.preload;

import com.uc.vmlite.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class PreloadConfig {
    private static volatile PreloadConfig instance;
    private PreloadRule rule;
    private volatile boolean sceneSupport = true;
    private volatile boolean preloadDisabled = false;

    private PreloadConfig() {
    }

    public boolean isSceneSupport() {
        return sceneSupport;
    }

    public void setSceneSupport(boolean sceneSupport) {
        this.sceneSupport = sceneSupport;
    }

    public boolean isPreloadDisabled() {
        return preloadDisabled;
    }

    public void setPreloadDisabled(boolean preloadDisabled) {
        this.preloadDisabled = preloadDisabled;
    }

    /**
     * Double-checked locking; the volatile instance field makes the published object visible to
     * other threads.
     */
    public static PreloadConfig getInstance() {
        if (instance == null) {
            synchronized (PreloadConfig.class) {
                if (instance == null) {
                    instance = new PreloadConfig();
                }
            }
        }
        return instance;
    }

    boolean isOnlineSupport() {
        return rule != null;
    }

    /**
     * Returns a size in KB: the size of the first quality rule equal to quality, else the global
     * size. Example: a rule mp4_ld 200 with global size 300 gives 200 for mp4_ld and 300 for
     * mp4_hd.
     */
    int getQualitySize(String quality) {
        if (rule == null) {
            return -1;
        }
        if (StringUtils.isEmpty(rule.getQualities())) return rule.getGlobalSize();
        if (!StringUtils.isEmpty(rule.getQualities())) {
            for (PreloadRule.QualityRule qualityRule : rule.getQualities()) {
                if (StringUtils.isEqual(quality, qualityRule.getQuality())) return qualityRule.getSize();
            }
        }
        return rule.getGlobalSize();
    }

    int getThreshold() {
        return rule == null ? Integer.MAX_VALUE : rule.getThreshold();
    }

    public int getCount() {
        return rule == null ? 5 /* default value when not support*/ : rule.getCount();
    }

    /**
     * Replaces the whole rule; absent numeric keys become 0 and a missing qualities array leaves
     * qualities null, so every quality then uses the global size. The new global size is pushed to
     * the library at the end.
     */
    public void updateConfig(JSONObject jsonObject) {
        if (jsonObject == null) return;
        rule = new PreloadRule();
        rule.setCount(jsonObject.optInt("count"));
        rule.setGlobalSize(jsonObject.optInt("global_size"));
        rule.setThreshold(jsonObject.optInt("threshold"));
        JSONArray qualities = jsonObject.optJSONArray("qualities");
        if (qualities != null) {
            int len = qualities.length();
            List<PreloadRule.QualityRule> list = new ArrayList<>();
            for (int i = 0; i < len; i++) {
                JSONObject qualityObj = qualities.optJSONObject(i);
                if (qualityObj != null) {
                    String quality = qualityObj.optString("quality");
                    int size = qualityObj.optInt("size");
                    list.add(new PreloadRule.QualityRule(quality, size));
                }
            }
            rule.setQualities(list);
        }

        ApolloPreloadWrapper.setPreloadSize(rule.getGlobalSize());
    }
}
