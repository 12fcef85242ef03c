package com.uc.vmlite.ui.me.notice.home.data;

/**
 * A category row of the notice home: its title, icon and the unread count of its message class.
 */
public class NoticeTypeItem extends NoticeData {
    private final String msgClass;
    private final String title;
    private final int iconRes;
    private int unreadCount;

    public NoticeTypeItem(int itemType, String msgClass, String title, int iconRes) {
        super(itemType);
        this.msgClass = msgClass;
        this.title = title;
        this.iconRes = iconRes;
    }

    /** The message class whose unread count this row shows ("like", "comment", ...). */
    public String getMsgClass() {
        return msgClass;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }
}
