/*
 * Sits between the player core and the active control UI. Playback state changes arrive through
 * the enter...State methods and pass to whichever PlayerUi the factory last produced. Calls on the
 * PlayerCore interface pass on to coreListener; the UI reaches them because setView attaches this
 * controller as its core. Each forwarding call checks its target for null first. State calls made
 * before setView, and core calls made before setCoreListener, are therefore dropped, and getters
 * return fixed defaults.
 */
package com.uc.vmlite.mediaplayer.controller;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.uc.vmlite.mediaplayer.mode.VideoInfo;
import com.uc.vmlite.utils.Logger;

import java.util.ArrayList;

/**
 * 将播放状态分发给当前的控制界面，并把界面的播放器操作转发给核心。
 */
public class PlayerController implements PlayerCore {
    /**
     * Builds and swaps the UI for each view type.
     */
    private PlayerUiFactory viewFactory;
    /**
     * UI that receives state changes; null until setView yields one.
     */
    private PlayerUi currentView;
    /**
     * Player that receives the forwarded core calls; null until setCoreListener.
     */
    private PlayerCore coreListener;

    private Context context;
    private static final String tag = "g";

    /**
     * May be set before or after setView, since the UI holds this controller rather than the
     * listener.
     */
    public void setCoreListener(PlayerCore coreListener) {
        this.coreListener = coreListener;
    }

    public PlayerController(Context context) {
        this.context = context;
        viewFactory = new PlayerUiFactory(context);
    }

    /**
     * Asks the factory for the UI of this type, which reuses the current one when the type is
     * unchanged. It then attaches this controller as the UI's core and calls onAttached, which
     * runs again even when the same UI comes back.
     */
    public void setView(int viewType, ViewGroup child) {
        if (viewFactory != null) {
            currentView = viewFactory.setView(viewType, child);
        }

        if (currentView != null) {
            currentView.attachCore(this);
            currentView.onAttached();
        }
    }

    public void enterInitState() {
        Logger.info(tag, "initState");
        if(currentView != null) {
            currentView.onInit();
        }
    }

    public void enterLoadingState() {
        if(currentView != null) {
            currentView.onLoading();
        }
    }

    public void enterStartState() {
        if (currentView != null) {
            currentView.onStart();
        }
    }

    public void enterPlayingState() {
        Logger.info(tag, "playingState");
        if(currentView != null) {
            currentView.onPlaying();
        }
    }

    public void enterPauseState() {
        Logger.info(tag, "pauseState");
        if (currentView != null) {
            currentView.onPause();
        }
    }

    public void enterCompleteState() {
        if(currentView != null) {
            currentView.onComplete();
        }
    }

    public void enterErrorState() {
        if(currentView != null) {
            currentView.onError();
        }
    }

    public void enterStopState() {
        if(currentView != null) {
            currentView.onStop();
        }
    }

    public void enterReleaseState() {
        if(currentView != null) {
            currentView.onRelease();
        }
    }

    public void enterBufferingState() {
        if(currentView != null) {
            currentView.onBuffering();
        }
    }

    public void enterSeekingState() {
        if(currentView != null) {
            currentView.onSeeking();
        }
    }

    public void enterSeekCompleteState() {
        if(currentView != null) {
            currentView.onSeekComplete();
        }
    }

    public void enterResumeState() {
        if(currentView != null) {
            currentView.onResume();
        }
    }

    public void enterIdleState() {
        if(currentView != null) {
            currentView.onIdle();
        }
    }

    public void onBufferingUpdate(int percent) {
        if(currentView != null) {
            currentView.onBufferingUpdate(percent);
        }
    }

    /**
     * False when no UI is set.
     */
    public boolean isFullScreen() {
        if(currentView != null) {
            return currentView.isFullScreen();
        }
        return false;
    }

    public boolean isControlsVisible() {
        if(currentView != null) {
            return currentView.isControlsVisible();
        }
        return false;
    }

    public void onConfigurationChanged(Configuration newConfig) {
        if(currentView != null) {
            currentView.onConfigurationChanged(newConfig);
        }
    }

    public void showMessage(String message) {
        if(currentView != null) {
            currentView.showMessage(message);
        }
    }

    public void showTitle(String message) {
        if(currentView != null) {
            currentView.showTitle(message);
        }
    }

    @Override
    public void start() {
        if(coreListener != null) {
            coreListener.start();
        }
    }

    @Override
    public void pause() {
        if(coreListener != null) {
            coreListener.pause();
        }
    }

    @Override
    public void seekTo(int msec) {
        if(coreListener != null) {
            coreListener.seekTo(msec);
        }
    }

    @Override
    public boolean isPlaying() {
        // Getters fall back to defaults when no listener is set: false for booleans, 0 for
        // numbers, -1 for video type and state, and null for the video list.
        return coreListener != null ? coreListener.isPlaying() : false;
    }

    @Override
    public int getDuration() {
        return coreListener != null ? coreListener.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return coreListener != null ? coreListener.getCurrentPosition() : 0;
    }

    @Override
    public int getBufferPercentage() {
        return coreListener != null ? coreListener.getBufferPercentage() : 0;
    }

    @Override
    public void setRenderView(View view) {
        if(coreListener != null) {
            coreListener.setRenderView(view);
        }
    }

    @Override
    public int getCoreType() {
        return coreListener != null ? coreListener.getCoreType() : 0;
    }

    @Override
    public int getVideoType() {
        return coreListener != null ? coreListener.getVideoType() : -1;
    }

    @Override
    public void setVideoLayout(int layout, float aspectRatio) {
        if(coreListener != null) {
            coreListener.setVideoLayout(layout,aspectRatio);
        }
    }

    @Override
    public void setVideoLayout(int layoutmode) {
        if(coreListener != null) {
            coreListener.setVideoLayout(layoutmode);
        }
    }

    @Override
    public void setVideoSize(int width, int height) {
        if(coreListener != null) {
            coreListener.setVideoSize(width, height);
        }
    }

    @Override
    public boolean isPrepared() {
        return coreListener != null ? coreListener.isPrepared() : false;
    }

    @Override
    public int getCurrState() {
        return coreListener != null ? coreListener.getCurrState() : -1;
    }

    @Override
    public ArrayList<VideoInfo> getVideoList() {
        return coreListener != null ? coreListener.getVideoList() : null;
    }

    @Override
    public int getQuality() {
        return coreListener != null ? coreListener.getQuality() : 0;
    }


}
