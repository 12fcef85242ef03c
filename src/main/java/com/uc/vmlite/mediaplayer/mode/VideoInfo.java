/*
 * Plain data holder for one video source: play URL and ids, title and images, creator id and name,
 * counts, quality, duration, and the tab, scene and source it is played from.
 */
package com.uc.vmlite.mediaplayer.mode;

/**
 * 视频源信息
 */
public class VideoInfo {
    public String url;
    public String aid;
    public String playId;
    public String title;
    public String thumbnail;
    public String headUrl;
    public String cpId;
    public String cpName;
    public int quality;	//视频地址对应的清晰度
    public int videoWatchCount;
    public long tabId;
    public long overtime;
    public int videoUpCount;
    public String qualityStr;
    public long duration;

    public String playType;
    public String scene;

    public String tabName;
    public String source;

}
