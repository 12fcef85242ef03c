package com.uc.base.tracker;

/**
 * Page-view tracking of the notification settings page: resume and pause send the enter and exit
 * events of its "notifications" page through UgcTracker.
 */
public class PageTracker {

    public static void onPageResume() {
        UgcTracker.trackNotificationsEnter();
    }

    public static void onPagePause() {
        UgcTracker.trackNotificationsExit();
    }
}
