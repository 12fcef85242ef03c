/*
 * Screen of notification switches backed by AppConfig flags. buildItems reads each flag into a
 * fixed list of headers and switches, and the adapter draws it and toggles items in place.
 * onSwitchChanged then writes the new value back and logs it. prefKeys is indexed by list
 * position, so its entries must stay aligned with the order of items in buildItems.
 */
package com.uc.vmlite.ui.me.notifications;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.uc.base.tracker.PageTracker;
import com.uc.vmlite.R;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.BaseActivity;
import com.uc.vmlite.widgets.header.HeaderView;

import java.util.ArrayList;
import java.util.List;

public class NotificationSettingActivity extends BaseActivity {

  /**
   * Even positions are headers and hold empty keys that are never written; the switches sit at 1,
   * 3 and 5.
   */
  static final String[] prefKeys = {"", "ntf_follow", "", "ntf_post", "", "ntf_message"
  };
  List<NotificationSettingItem> items;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.notification_setting_activity);
    makeTranslucent();
    initList();
  }

  /**
   * Sets the header title and makes its back button finish the activity.
   */
  private void makeTranslucent() {
    HeaderView titleBar = (HeaderView) findViewById(R.id.title_bar);
    titleBar.setTitleRes(R.string.me_page_notification);
    titleBar.setBackClickListener(t -> onBackClick(t));
  }

  private void onBackClick(View view) {
    finish();
  }

  private void initList() {
    ListView list = (ListView) findViewById(R.id.list);
    list.setAdapter(new NotificationSettingAdapter(this, buildItems(), (position, item) -> onSwitchChanged(position, item)));
    NotificationSettingReporter.reportDisplayed();
  }

  /**
   * The flag is stored before reportChanged runs, so the report reads the new value. For the
   * follow switch, position 1 writes ntf_follow and logs status 1 when on, 0 when off.
   */
  private static void onSwitchChanged(int position, NotificationSettingItem item) {
    AppConfig.setConfigBool(prefKeys[position], item.isEnabled());
    NotificationSettingReporter.reportChanged();
    Analytics.getInstance().logEvent("notification_sw", "type", prefKeys[position], "status", Integer.valueOf(item.isEnabled() ? 1 : 0));
  }

  @Override
  protected void onResume() {
    super.onResume();
    PageTracker.onPageResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
    PageTracker.onPagePause();
  }

  private List<NotificationSettingItem> buildItems() {
    // The list is built once and kept, so the adapter's toggles change these same objects.
    if (items == null) {
      items = new ArrayList<>();
      // Type 0 is a header and type 1 is a switch. A switch reads the flag that the notifier
      // reads, on until it is switched off.
      items.add(new NotificationSettingItem(0, R.string.notification_settings_title_msg));
      items.add(new NotificationSettingItem(1, R.string.notification_settings_item_follow, AppConfig.getConfigBool(prefKeys[1], true)));
      items.add(new NotificationSettingItem(0, R.string.notification_settings_title_video));
      items.add(new NotificationSettingItem(1, R.string.notification_settings_item_post, AppConfig.getConfigBool(prefKeys[3], true)));
      items.add(new NotificationSettingItem(0, R.string.notification_settings_title_message));
      items.add(new NotificationSettingItem(1, R.string.im_tab_message, AppConfig.getConfigBool(prefKeys[5], true)));
    }
    return items;
  }
}
