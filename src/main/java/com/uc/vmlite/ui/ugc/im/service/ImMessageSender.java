package com.uc.vmlite.ui.ugc.im.service;

import com.uc.vmlite.ui.ugc.im.callback.SendCallback;
import com.uc.vmlite.ui.ugc.im.model.ImConversation;
import com.uc.vmlite.ui.ugc.im.model.ImMessage;

public interface ImMessageSender {

    void sendConversation(ImConversation conversation, SendCallback callback);

    void sendMessage(ImMessage message, SendCallback callback);

    void connect();

    void disconnect();

}
