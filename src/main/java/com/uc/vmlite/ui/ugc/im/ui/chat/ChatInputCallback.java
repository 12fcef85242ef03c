/*
 * Events the chat view raises for its presenter: text send, more-menu tap, keyboard change,
 * history refresh and input toggle.
 */
package com.uc.vmlite.ui.ugc.im.ui.chat;

public interface ChatInputCallback {
    void sendText(String text);

    void onMoreClick();

    void onKeyboardChanged(boolean show, int height);

    void onRefresh();

    void onInputToggle();

}
