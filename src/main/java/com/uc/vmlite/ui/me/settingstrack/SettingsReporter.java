/*
 * Sends click-tracking events for the profile's settings entry and for the settings screen's
 * function bar. Each event is built and sent right away.
 */
package com.uc.vmlite.ui.me.settingstrack;

import com.uc.elverix.mack.LogWriter;
import com.uc.elverix.mack.stats.ClickEvent;

public class SettingsReporter {

    /**
     * Logged against the profile page and the top-right module, unlike the settings-page clicks
     * below.
     */
    public static void reportProfileSettingsClick() {
        ClickEvent event = new ClickEvent();
        event.setPage("ugc_profile");
        event.setClickAction("click_setting");
        event.setClickModule("top_right_corner");
        LogWriter.sendLog(event);
    }

    public static void reportNotificationsClick() {
        reportSettingsClick("notifications");
    }

    public static void reportCheckUpdateClick() {
        reportSettingsClick("check_update");
    }

    public static void reportWhatsappFanGroupClick() {
        reportSettingsClick("whatsapp_fan_group");
    }

    public static void reportFeedbackClick() {
        reportSettingsClick("feedback");
    }

    /**
     * Shared builder for settings-page clicks: page and module are fixed, and only the action
     * varies.
     */
    private static void reportSettingsClick(String clickAction) {
        ClickEvent event = new ClickEvent();
        event.setPage("ugc_settings");
        event.setClickModule("function_bar");
        event.setClickAction(clickAction);
        LogWriter.sendLog(event);
    }

}
