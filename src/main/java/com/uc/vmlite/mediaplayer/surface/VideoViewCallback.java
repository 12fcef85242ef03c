/*
 * Declares the events and queries that VideoSurfaceView2 routes to its owner: player and buffering
 * events, seek and surface notices, the option getters the engine reads, and getCurrState, which
 * gates most playback calls.
 */
package com.uc.vmlite.mediaplayer.surface;

import com.uc.vmlite.mediaplayer.engine.VideoPlayer;

import java.util.HashMap;

public interface VideoViewCallback {

	public void onPrepared(VideoPlayer mp);

	public void onCompletion(VideoPlayer mp);

	public void onBufferingUpdate(int percent);

	public void onRenderingStart();

	public void onSeekComplete(VideoPlayer mp);

	public void onSeek(int position, boolean isPlaying, boolean isSeek);

	public boolean onError(VideoPlayer mp, int what, int extra);
	
	public void onBufferingStart();

	public void onBufferingEnd();

	public void onSurfaceReady();
	
	/**
	 * A return of 0, 1 or 6 makes VideoSurfaceView2 treat the player as not playable, and 3 lets
	 * onPrepared auto-start.
	 */
	public int getCurrState();
	
	public boolean onHeaders(HashMap<String, String> headers);
	
	public int getIntOption(int category, String name);
	
	public float getFloatOption(int category, String name);
	
	public String getStringOption(int category, String name);
	
	public void onInfoUpdate(int info);

	public void onInfoProgress(int progress);
}
