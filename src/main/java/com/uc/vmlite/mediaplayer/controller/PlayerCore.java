/*
 * Playback operations and queries a control UI may call on the player. They cover start, pause and
 * seek in milliseconds, and position, duration and buffer level. They also cover the render view,
 * layout settings, the video list and quality.
 */
package com.uc.vmlite.mediaplayer.controller;

import android.view.View;

import com.uc.vmlite.mediaplayer.mode.VideoInfo;

import java.util.ArrayList;

public interface PlayerCore {

    int getCoreType();

    int getBufferPercentage();

    int getCurrentPosition();

    int getDuration();

    boolean isPlaying();

    void pause();

    void seekTo(int msec);

    void start();

    int getVideoType();

    void setRenderView(View view);

    void setVideoLayout(int layout, float aspectRatio);

    void setVideoLayout(int layoutmode);

    void setVideoSize(int width, int height);

    boolean isPrepared();

    int getCurrState();

    ArrayList<VideoInfo> getVideoList();

    int getQuality();
}
