package com.uc.vmlite.ui.me.notifications;

import com.uc.elverix.mack.stats.ClickEvent;
import com.uc.elverix.mack.stats.LogEvent;
import com.uc.elverix.mack.stats.ShowEvent;
import com.uc.elverix.mack.LogWriter;
import com.uc.vmlite.utils.PrefUtils;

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
   * These keys must match prefKeys in NotificationSettingActivity. An unset key counts as off.
   * reportChanged runs after the commit, so it reports the new state.
   */
  private static void fillSettingsParams(LogEvent event) {
    event.setPage("notifications");
    event.setModule("notification_perm");
    event.setAction("current_status");
    event.addParam("ntf_follow", PrefUtils.getBoolean("ntf_follow", Boolean.valueOf(false)).booleanValue() ? "on" : "off");
    event.addParam("ntf_post", PrefUtils.getBoolean("ntf_post", Boolean.valueOf(false)).booleanValue() ? "on" : "off");
    event.addParam("ntf_message", PrefUtils.getBoolean("ntf_message", Boolean.valueOf(false)).booleanValue() ? "on" : "off");
  }
}
