/*
 * Connects the player activity to a PlayerPresenter, which handles playback, and a
 * PlaybackTracker, which holds media details and statistics. Both are given this controller. Its
 * MediaInfoProvider getters answer from the tracker, and its position comes from the presenter;
 * the tracker measures played time through that position. The tracker is registered as the
 * presenter's listener. Lifecycle and input calls go to the presenter, and only state saving goes
 * to the tracker.
 */
package com.uc.vmlite.mediaplayer.activity.controller;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.uc.vmlite.mediaplayer.activity.presenter.PlayerPresenter;
import com.uc.vmlite.mediaplayer.activity.tracker.PlaybackTracker;
import com.uc.vmlite.utils.LogUtils.Logger;

public class VideoController implements PositionProvider, MediaInfoProvider {
	private static final String TAG = "a";

	private Context context;
    private PlayerPresenter player;
    private PlaybackTracker info;

    public VideoController(Context presenter) {
        Logger.info(TAG, "VideoController");
	    this.context = presenter;
	    this.player = new PlayerPresenter(presenter, this);
	    this.info = new PlaybackTracker(presenter, this);
	    // Must follow both constructions; it routes the presenter's playback events into the
	    // tracker's statistics.
	    player.setListener(info.asListener());
    }

	// -- PlayerPresenter------------------------------------------------

	public void onCreate(Bundle savedInstanceState) {
		// The tracker reads the launch intent before the presenter's onCreate, so url, name,
		// source and video type are already set when the presenter starts.
		Logger.info(TAG, "onCreate");
		info.loadIntent(savedInstanceState);
		player.onCreate(savedInstanceState);
	}

	public void onBackPressed() {
		if (player != null) {
			player.onBackPressed();
		}
	}

	public void onResume() {
		Logger.info(TAG, "onResume->");
		if (player != null) {
			player.onResume();
		}
	}

	public void onStart() {
		Logger.info(TAG, "onStart->");
	}

	public void onRestart() {
		Logger.info(TAG, "onRestart->");
		if (player != null) {
			player.onRestart();
		}
	}

	public void onPause() {
		Logger.info(TAG, "onPause->");
		if (player != null) {
			// An activity pause maps to the presenter's onActivityPause.
			player.onActivityPause();
		}
	}

	public void onStop() {
		Logger.info(TAG, "onStop->");
		if (player != null) {
			player.onStop();
		}
	}

	public void onDestroy() {
		Logger.info(TAG, "onDestroy");
		if (player != null) {
			player.onDestroy();
		}
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (player != null) {
			// The presenter's result is not used; false is always returned.
			player.onKeyDown(keyCode, event);
		}
		return false;
	}

	// -- MediaInfoProvider ------------------------------------------------

	@Override
	public String getUrl() {
		if(info != null){
			return info.getUrl();		
		}
		// Without a tracker, string getters return null and int getters return -1.
		return null;
	}

	@Override
	public String getDisplayName() {
		if(info != null){
			return info.getDisplayName();		
		}
		return null;
	}

	@Override
	public int getSavedPosition() {
		if(info != null){
			return info.getSavedPosition();		
		}
		return -1;
	}

	@Override
	public int getStatus() {
		if(info != null){
			return info.getStatus();		
		}
		return -1;
	}

	public void onBroadcastReceive(Context context, Intent intent) {
		if (player != null) {
			player.onBroadcastReceive(context, intent);
		}
	}

	// -- PositionProvider ------------------------------------------------

	@Override
	public long getPosition() {
		if (player != null) {
			// Read by the tracker to close played-time segments and to classify buffering.
			return player.getCurrentPosition();
		}
		return -1;
	}

	@Override
	public String getSource() {
		if(info!= null){
			return info.getSource();
		}
		return null;
	}

	@Override
	public int getVideoType() {
		if(info != null){
			return info.getVideoType();
		}
		return -1;
	}

	public void onConfigurationChanged(Configuration newConfig) {
		if (null != player) {
			player.onConfigurationChanged(newConfig);
		}
	}

    public void onSaveInstanceState(Bundle outState) {
        if (info != null) {
            // Saves only the tracker's saved position; the presenter writes nothing here.
            info.saveState(outState);
        }
    }
}
