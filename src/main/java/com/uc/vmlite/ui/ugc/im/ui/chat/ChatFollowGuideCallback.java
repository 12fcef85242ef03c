/*
 * Callbacks from the follow guide view: follow tapped for a user, or guide dismissed.
 */
package com.uc.vmlite.ui.ugc.im.ui.chat;

public interface ChatFollowGuideCallback {
    void onFollowClick(String userId);

    void onFollowGuideDismissed();

}
