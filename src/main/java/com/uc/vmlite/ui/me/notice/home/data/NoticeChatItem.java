package com.uc.vmlite.ui.me.notice.home.data;

import com.uc.vmlite.ui.ugc.im.model.ImUserInfo;

/**
 * A chat row of the notice home (type 5), or the entry that groups the strangers' chats (type 6).
 */
public class NoticeChatItem extends NoticeData {
    private final ImUserInfo chatItem;

    public NoticeChatItem(int itemType, ImUserInfo chatItem) {
        super(itemType);
        this.chatItem = chatItem;
    }

    public ImUserInfo getChatItem() {
        return chatItem;
    }
}
