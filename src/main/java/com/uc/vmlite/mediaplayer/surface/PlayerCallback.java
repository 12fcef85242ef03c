/*
 * Declares surface lifecycle hooks plus getters for video width, height, duration and player
 * state.
 */
package com.uc.vmlite.mediaplayer.surface;

public interface PlayerCallback {

    void onSurfaceChanged();

    void onSurfaceCreated();

    void onSurfaceDestroyed();

    int getVideoWidth();

    int getVideoHeight();

    int getDuration();

    int getPlayerState();

}
