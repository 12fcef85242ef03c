package com.uc.vmlite.ui.ugc.status.facebook;

import com.uc.vmlite.common.Analytics;

/**
 * All events share the name "fb_status" and differ only by action_type, with the codes of the
 * Instagram status events.
 */
public class FbStatusStats {

    public static void reportTabShow() {
        Analytics.getInstance().logEvent("fb_status", "action_type", 1);
    }

    static void logScene(String shareChannel) {
        Analytics.getInstance().logEvent("fb_status", "action_type", 25,
                "scene", shareChannel);
    }

    static void logLogin(boolean isBefore) {
        Analytics.getInstance().logEvent("fb_status", "action_type", 60,
                "islogin", isBefore ? 1 : 0);
    }

    static void logLogout(boolean isAfter) {
        Analytics.getInstance().logEvent("fb_status", "action_type", 70,
                "islogin", isAfter ? 1 : 0);
    }
}
