package com.uc.vmlite.ui.me.notice.home.data;

/**
 * One row of the notice home list. The item type picks the row: 1 like, 2 comment, 3 follower,
 * 4 share (official), 5 chat, 6 the stranger entry.
 */
public class NoticeData {
    private final int itemType;

    public NoticeData(int itemType) {
        this.itemType = itemType;
    }

    public int getItemType() {
        return itemType;
    }
}
