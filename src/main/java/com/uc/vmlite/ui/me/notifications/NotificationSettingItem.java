/*
 * Plain holder for one settings row: its type, title string resource and switch state. The
 * two-argument form, used for headers, leaves enabled false; only setEnabled changes the state
 * afterwards.
 */
package com.uc.vmlite.ui.me.notifications;

public class NotificationSettingItem {
  private int type;
  private int titleRes;
  private boolean enabled;

  public NotificationSettingItem(int type, int titleRes) {
    this.type = type;
    this.titleRes = titleRes;
  }

  public NotificationSettingItem(int type, int titleRes, boolean enabled) {
    this.type = type;
    this.titleRes = titleRes;
    this.enabled = enabled;
  }

  public int getType() {
    return type;
  }

  public int getTitleRes() {
    return titleRes;
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }
}
