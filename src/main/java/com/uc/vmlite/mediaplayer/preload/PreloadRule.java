/*
 * Plain holder for one server preload rule, filled by PreloadConfig.updateConfig. Sizes are in KB,
 * qualities may be null when the config has no array, and count caps how many videos after the
 * current one are queued.
 */
package com.uc.vmlite.mediaplayer.preload;

import java.util.List;

public class PreloadRule {
    private int globalSize;
    private int threshold;
    private int count;
    private List<QualityRule> qualities;


    public int getGlobalSize() {
        return globalSize;
    }

    public void setGlobalSize(int globalSize) {
        this.globalSize = globalSize;
    }

    public int getThreshold() {
        return threshold;
    }

    public void setThreshold(int threshold) {
        this.threshold = threshold;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }


    public List<QualityRule> getQualities() {
        return qualities;
    }

    public void setQualities(List<QualityRule> qualities) {
        this.qualities = qualities;
    }

    /**
     * One quality name with its preload size in KB; PreloadConfig matches the name exactly.
     */
    public static class QualityRule {
        private String quality;
        private int size;

        public String getQuality() {
            return quality;
        }

        public int getSize() {
            return size;
        }

        public QualityRule(String quality, int size) {
            this.quality = quality;
            this.size = size;
        }
    }
}
