/*
 * Analytics helpers that each log an "ins_status" event with a fixed action_type code. logScene
 * adds the share channel, and logLogin and logLogout add a 1 or 0 login flag.
 */
package com.uc.vmlite.ui.ugc.status.instagram;

import com.uc.vmlite.common.Analytics;

public class StatusStats {

    public static void logStatusOpened() {
        Analytics.getInstance().logEvent("ins_status", "action_type", 1);
    }

    public static void logOpenWa() {
        Analytics.getInstance().logEvent("ins_status", "action_type", 3);
    }

    public static void logVideosOpened() {
        Analytics.getInstance().logEvent("ins_status", "action_type", 4);
    }

    public static void logWaVideos() {
        Analytics.getInstance().logEvent("ins_status", "action_type", 5);
    }

    public static void logScene(String shareChannel) {
        Analytics.getInstance().logEvent("ins_status", "action_type", 25,
                "scene", shareChannel);
    }

    /**
     * InsStatusActivity calls this with the state captured at creation on each finished page;
     * logLogout gets the state at destroy.
     */
    public static void logLogin(boolean isBefore) {
        Analytics.getInstance().logEvent("ins_status", "action_type", 60,
                "islogin", isBefore ? 1 : 0);
    }

    public static void logLogout(boolean isAfter) {
        Analytics.getInstance().logEvent("ins_status", "action_type", 70,
                "islogin", isAfter ? 1 : 0);
    }
}
