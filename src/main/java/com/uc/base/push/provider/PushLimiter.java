package com.uc.base.push.provider;

import com.uc.base.push.bean.TrumpetPushData;

/**
 * Decides whether a trumpet push may be shown yet: it is over the limit while its show window has
 * not begun (showBegin is in seconds). NoticeManager then keeps it cached for a later check.
 */
public class PushLimiter {

    public static boolean isOverLimit(TrumpetPushData data) {
        return System.currentTimeMillis() / 1000 < data.getShowBegin();
    }
}
