/*
 * Contract for sending a conversation or a message, each reporting its outcome through a
 * SendCallback, plus connect and disconnect calls.
 */
package com.uc.vmlite.ui.ugc.im.service;

import com.uc.vmlite.ui.ugc.im.callback.SendCallback;
import com.uc.vmlite.ui.ugc.im.model.ImMessage;
import com.uc.vmlite.ui.ugc.im.model.ImUserInfo;

public interface ImMessageSender {

    void sendConversation(ImUserInfo conversation, SendCallback callback);

    void sendMessage(ImMessage message, SendCallback callback);

    void connect();

    void disconnect();

}
