/*
 * Listener told when one conversation changes, or when the messages for a given user id finish
 * loading.
 */
package com.uc.vmlite.ui.ugc.im.service;

import com.uc.vmlite.ui.ugc.im.model.ImMessage;
import com.uc.vmlite.ui.ugc.im.model.ImUserInfo;

import java.util.List;

public interface ImMessageListener {

    void onConversationUpdated(ImUserInfo conversation);

    void onMessagesLoaded(String userId, List<ImMessage> messages);

}
