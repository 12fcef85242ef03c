package com.uc.vmlite.mediaplayer.preload;

/**
 * 播放速度记录
 */

public class SpeedInfo {
    /**
     * Plain holder pairing a quality with a speed.
     */
    public String quality;
    public int speed;
}
