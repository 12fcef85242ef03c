/*
 * Callbacks through which a player reports playback events: preparation, release, start, seeks,
 * buffering, errors, completion and end. They also carry the core type and the last position.
 * PlaybackTracker implements them to build playback statistics.
 */
package com.uc.vmlite.mediaplayer.activity.tracker;

public interface PlaybackListener {

    void onPrepare();
   
    void onRelease();

    void onPlayEnd(int endType);

    void onStart();

    /**
     * 播放出错调用
     */
    boolean onError(int what, int extra);

    /**
     * 播放完成回调
     */
    void onComplete(long tick);

    void onSeek(int msec, boolean enter, boolean fake);

    void setCoreType(int coreType);

    /**
     * 记录播放器的最后当前进度时间
     */
    void setSavedPosition(int time);

    /**
     * 开始seek
     */
    void onSeekStart();

    /**
     * seek完成
     */
    void onSeekEnd();

    /**
     * 缓冲开始
     */
    void onBufferingStart();

    /**
     * 缓冲结束
     */
    void onBufferingEnd();

}
