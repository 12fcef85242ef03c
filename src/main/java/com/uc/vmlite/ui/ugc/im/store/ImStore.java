/*
 * Persistence contract for chat data: messages are inserted singly, in bulk or by replace,
 * updated, deleted or cleared per user, and read back in pages keyed by a last message and a page
 * size; user info entries are upserted and listed, and unread counts are read per user.
 */
package com.uc.vmlite.ui.ugc.im.store;

import com.uc.vmlite.ui.ugc.im.model.ImMessage;
import com.uc.vmlite.ui.ugc.im.model.ImUserInfo;

import java.util.List;

public interface ImStore {

    long getUnreadCount(String userId);

    void deleteConversation(String userId);

    void clearMessages(String userId);

    void deleteMessage(ImMessage message);

    void insertMessage(ImMessage message);

    void insertMessages(List<ImMessage> messageList);

    void insertOrReplaceMessage(ImMessage message);

    /** Saves a change to a stored message; false when it is no longer stored. */
    boolean updateMessage(ImMessage message);

    void insertOrReplaceUserInfo(ImUserInfo imUserInfo);

    List<ImUserInfo> listUserInfos();

    void setUserId(String userId);

    List<ImMessage> queryMessages(String userId, ImMessage lastMessage, int pageSize);
}
