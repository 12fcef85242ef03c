/*
 * Contract for chat bubble views: one bind call fills a row from a message, the peer's info, its
 * position and a listener.
 */
package com.uc.vmlite.ui.ugc.im.ui.chat.item;

import com.uc.vmlite.ui.ugc.im.model.ImMessage;
import com.uc.vmlite.ui.ugc.im.model.ImUserInfo;
import com.uc.vmlite.ui.ugc.im.ui.MessageActionListener;

public interface ChatItemView {

    void bind(boolean streak, ImMessage itemData, ImUserInfo userData, int position, MessageActionListener listener);
}
