/*
 * Listener that receives a single total unread count.
 */
package com.uc.vmlite.ui.ugc.im.service;

public interface UnreadCountListener {

    void onUnReadCountGet(long totalUnread);

}
