/*
 * Callbacks a host registers with MediaPlayerCore.setMediaPlayerCallback to get playback events
 * and to supply option values. Several methods have different names on the core: onInfoUpdate
 * reaches onProgressUpdate, onInfoProgress reaches onBufferingChanged and onHeaders reaches
 * applyOptions.
 */
package com.uc.vmlite.mediaplayer.core;

import com.uc.vmlite.mediaplayer.engine.VideoPlayer;

import java.util.HashMap;

public interface MediaPlayerListener {
	void onVideoSizeChanged(int width, int height);
	void onPause();
	void onProgressUpdate(int nCurrentTime);
	void onSurfaceReady();
    void onSeekComplete(VideoPlayer player);
    void onCompletion(VideoPlayer player);
    void onPrepared(VideoPlayer player);
    /**
     * MediaPlayerCore ignores this return value and always reports the error as handled.
     */
    boolean onError(VideoPlayer player, int framework_err, int impl_err);
    void onBufferingUpdate(int percent);
    void onBufferingChanged(int percent);
    boolean applyOptions(HashMap<String, String> options);
    int getIntProperty(int intOpt, String target);
    float getFloatProperty(int floatOpt, String target);
    String getStringProperty(int strOpt, String target);
    void onPlayStateChanged(boolean showControl);
    void onSeek(int position, boolean isPlaying, boolean isSeek);
    void onBufferingStart();
    void onBufferingEnd();
    void onRenderingStart();
    int getVideoType();
}
