/*
 * Callbacks a control UI receives from PlayerController: one per playback state, plus buffer
 * progress, configuration changes and title or message text. It also offers attachCore, which
 * hands the UI the core it drives, and getView, the view the factory places in the container.
 */
package com.uc.vmlite.mediaplayer.controller;

import android.content.res.Configuration;
import android.view.View;

public interface PlayerUi {

    void onConfigurationChanged(Configuration newConfig);

    void attachCore(PlayerCore core);

    View getView();

    void onInit();

    void onLoading();

    void onResume();

    void onStart();

    void onPlaying();

    void onPause();

    void onBuffering();

    void onStop();

    void onSeeking();

    void onSeekComplete();

    void onComplete();

    void onError();

    void onIdle();

    void onRelease();

    void onAttached();

    void showTitle(String title);

    void showMessage(String message);

    boolean isFullScreen();

    boolean isControlsVisible();

    void onBufferingUpdate(int percent);
}
