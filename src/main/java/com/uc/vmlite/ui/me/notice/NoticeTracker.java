package com.uc.vmlite.ui.me.notice;

import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.manager.user.LoginHelper;

/**
 * Analytics helpers for notice events. Each event carries the current login uid.
 */
@Deprecated
public class NoticeTracker {

    public static void reportItemClick(int function) {
        Analytics.getInstance().logEvent("ugc_notice",
                "action", "notice_item_click",
                "page", 0,
                "userid", LoginHelper.getUid(),
                "function", function);
    }

    public static void reportImEnter(String refer) {
        Analytics.getInstance().logEvent("ugc_im",
                "action", "im_chatlist_enter",
                "userid", LoginHelper.getUid(),
                "refer", refer);
    }

    /**
     * Unlike the other two events, this one reports the user under "uid" instead of "userid", and
     * function is always 5.
     */
    public static void reportPrivateMsgClick(String producerUid, String refer) {
        Analytics.getInstance().logEvent("ugc_notice",
                "action", "notice_private_msg_click",
                "page", 0,
                "refer", refer,
                "notification_type", "private_msg",
                "producer_uid", producerUid,
                "uid", LoginHelper.getUid(),
                "function", 5);
    }
}
