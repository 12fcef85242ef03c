package com.uc.vmlite.ui.me.notifications;

import com.uc.elverix.mack.stats.ClickEvent;
import com.uc.elverix.mack.stats.LogEvent;
import com.uc.elverix.mack.stats.ShowEvent;
import com.uc.elverix.mack.LogWriter;
import com.uc.vmlite.common.AppConfig;

/**
 * Logs the current state of the three notification toggles, on display and after a change.
 */
public class NotificationSettingReporter {
  static void reportDisplayed() {
    ShowEvent event = new ShowEvent();
    fillSettingsParams(event);
    LogWriter.sendLog(event);
  }

  static void reportChanged() {
    ClickEvent event = new ClickEvent();
    fillSettingsParams(event);
    LogWriter.sendLog(event);
  }

  /**
   * These keys must match prefKeys in NotificationSettingActivity. An unset key counts as on.
   * reportChanged runs after the commit, so it reports the new state.
   */
  private static void fillSettingsParams(LogEvent event) {
    event.setPage("notifications");
    event.setModule("notification_perm");
    event.setAction("current_status");
    event.addParam("ntf_follow", AppConfig.getConfigBool("ntf_follow", true) ? "on" : "off");
    event.addParam("ntf_post", AppConfig.getConfigBool("ntf_post", true) ? "on" : "off");
    event.addParam("ntf_message", AppConfig.getConfigBool("ntf_message", true) ? "on" : "off");
  }
}
