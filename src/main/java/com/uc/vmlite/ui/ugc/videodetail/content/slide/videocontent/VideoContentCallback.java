package com.uc.vmlite.ui.ugc.videodetail.content.slide.videocontent;

/**
 * Interface for callbacks from VideoContent
 */
public interface VideoContentCallback {

    void onActionCompleted();

    void onMessage(String message);

    /**
     * Called when a login prompt shown for a like or follow is dismissed.
     */
    void onLoginDismissed();
}
