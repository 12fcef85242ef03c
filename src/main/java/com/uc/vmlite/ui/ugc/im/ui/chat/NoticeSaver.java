/*
 * Records a notice's content as an outgoing chat with each listed user. For every user it first
 * ensures a conversation exists, then hands a new message to the shared manager's sendMessage. A
 * null notice or an empty user list does nothing.
 */
package com.uc.vmlite.ui.ugc.im.ui.chat;

import com.uc.base.net.model.NoticeMsg;
import com.uc.vmlite.entity.User;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.ui.ugc.im.model.ImMessage;
import com.uc.vmlite.ui.ugc.im.model.ImUserInfo;
import com.uc.vmlite.ui.ugc.im.service.ImMessageManager;

public class NoticeSaver {

    public static void saveNotice(NoticeMsg noticeMsg, String content) {
        if (noticeMsg == null || noticeMsg.getUser() == null || noticeMsg.getUser().size() <= 0) {
            return;
        }
        for (User user : noticeMsg.getUser()) {
            saveContact(user);
            saveMessage(user, content);
        }
    }

    private static void saveMessage(User user, String content) {
        ImMessage message = new ImMessage();
        message.setContent(content);
        // The message is built as the local user's own text with type 0 and send state 0, stamped
        // with the current time.
        message.setIsSelf(Boolean.valueOf(true));
        message.setMsgType(Integer.valueOf(0));
        message.setOwnerId(LoginHelper.getUid());
        message.setReceiveUserId(user.getUid());
        message.setAcceptTime(Long.valueOf(System.currentTimeMillis()));
        message.setSendState(Integer.valueOf(0));
        ImMessageManager.getInstance().sendMessage(message);
    }

    private static void saveContact(User user) {
        String uid = user.getUid();
        ImUserInfo userInfo = ImMessageManager.getInstance().getConversation(uid);
        // Only a user with no conversation yet gets a new record; following is set when the rs
        // field is exactly "1".
        if (userInfo == null) {
            String nickName =  user.getNickname();
            String avator =  user.getAvatar_url();
            boolean followed =  "1".equals(user.getRs());
            userInfo = new ImUserInfo();
            userInfo.setUserId(uid);
            userInfo.setUserAvatar(avator);
            userInfo.setUserName(nickName);
            userInfo.setHasFollow(followed);
        }
        // This is called in both branches; an existing record is passed in unchanged.
        ImMessageManager.getInstance().addConversationIfAbsent(userInfo);
    }
}
