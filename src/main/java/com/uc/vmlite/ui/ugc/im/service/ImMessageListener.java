package com.uc.vmlite.ui.ugc.im.service;

import com.uc.vmlite.ui.ugc.im.model.ImConversation;
import com.uc.vmlite.ui.ugc.im.model.ImMessage;

import java.util.List;

public interface ImMessageListener {

    void onConversationUpdated(ImConversation conversation);

    void onMessagesLoaded(String userId, List<ImMessage> messages);

}
