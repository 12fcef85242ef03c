package com.uc.vmlite.mediaplayer.preload;

/**
 * 播放速度记录
 */

public class SpeedInfo {
    /**
     * Plain holder pairing a video id with a speed.
     */
    public String vid;
    public int speed;
}
