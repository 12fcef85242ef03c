/*
 * Callback through which single or batched messages, per-sender unread counts, loaded history and
 * cleared chats are pushed to a listener.
 */
package com.uc.vmlite.ui.ugc.im.service;

import com.uc.vmlite.ui.ugc.im.model.ImMessage;

import java.util.List;

public interface ImMessageCallback {

    void notifyMessages(List<ImMessage> messageList);

    void notifyMessage(ImMessage message);

    void notifyUnreadCount(String fromId, long count);

    void notifyHistoryLoaded(List<ImMessage> messageList);

    void notifyChatCleared(String uid);

}
