/*
 * Records floating-ball analytics events under the "floatball" event name. Each event carries a
 * scene plus further fields, passed as alternating names and values. The methods differ only in
 * the scene and the fixed values they send, so a call site picks an event by choosing a method. No
 * state is kept, and each method makes one logEvent call.
 */
package com.uc.vmlite.floatball;

import com.uc.vmlite.common.Analytics;

public class FloatBallTracker {
    // 用户行为
    public static void trackFloatBallShown() {
        // The shown and clicked events share scene ball and differ only by action_type, 1 versus
        // 2.
        Analytics.getInstance().logEvent("floatball", "scene", "ball", "action_type", 1);
    }

    public static void trackFloatBallClicked() {
        Analytics.getInstance().logEvent("floatball", "scene", "ball", "action_type", 2);
    }

    public static void trackPanelVideo() {
        // All four panel events send action_type 2 and are told apart by location.
        Analytics.getInstance().logEvent("floatball", "scene", "ball_panel", "action_type", 2, "location", "video");
    }

    public static void trackPanelSetting() {
        Analytics.getInstance().logEvent("floatball", "scene", "ball_panel", "action_type", 2, "location", "setting");
    }

    public static void trackPanelMore() {
        Analytics.getInstance().logEvent("floatball", "scene", "ball_panel", "action_type", 2, "location", "more");
    }

    public static void trackPanelOpen() {
        Analytics.getInstance().logEvent("floatball", "scene", "ball_panel", "action_type", 2, "location", "open");
    }

    public static void trackSettingOff() {
        // Setting events send a status string instead of an action_type.
        Analytics.getInstance().logEvent("floatball", "scene", "ball_setting", "status", "off");
    }

    public static void trackSettingOn() {
        Analytics.getInstance().logEvent("floatball", "scene", "ball_setting", "status", "on");
    }

    public static void trackSettingDialog() {
        Analytics.getInstance().logEvent("floatball", "scene", "ball_setting_dialog", "action_type", 1);
    }

    public static void trackUsageStatsRequest() {
        // Permission events carry the permission's name and use codes 1, 3 and 4, which the method
        // names tie to request, shown and result.
        Analytics.getInstance().logEvent("floatball", "scene", "ball_permission", "name", "usagestats", "action_type", 1);
    }

    public static void trackUsageStatsShown() {
        Analytics.getInstance().logEvent("floatball", "scene", "ball_permission", "name", "usagestats", "action_type", 3);
    }

    public static void trackUsageStatsResult() {
        Analytics.getInstance().logEvent("floatball", "scene", "ball_permission", "name", "usagestats", "action_type", 4);
    }

    public static void trackAlertWindowRequest() {
        Analytics.getInstance().logEvent("floatball", "scene", "ball_permission", "name", "alertwindow", "action_type", 1);
    }

    public static void trackAlertWindowShown() {
        Analytics.getInstance().logEvent("floatball", "scene", "ball_permission", "name", "alertwindow", "action_type", 3);
    }

    public static void trackAlertWindowResult() {
        Analytics.getInstance().logEvent("floatball", "scene", "ball_permission", "name", "alertwindow", "action_type", 4);
    }

    public static void trackGuideRefer(String refer, String type) {
        // refer and type are passed on unchanged, with no null check here.
        Analytics.getInstance().logEvent("floatball", "scene", "guide", "refer", refer, "type", type);
    }
}
