package com.uc.vmlite.red.core;

/**
 * Brings the main (avatar) icon up to date: the unread count, and whether the notices changed
 * since they were last opened.
 */
public class MainIconRedUpdater {

    public interface MainIconCallback {
        void onIconCount(int unreadCount);

        void onIconRedChanged(boolean isChanged);
    }

    public static void update(MainIconCallback callback, int unreadCount) {
        if (callback == null) {
            return;
        }
        callback.onIconCount(unreadCount);
        if (RedPrefs.getInstance().getBoolean("sp_notice_changed")) {
            callback.onIconRedChanged(true);
        }
    }
}
