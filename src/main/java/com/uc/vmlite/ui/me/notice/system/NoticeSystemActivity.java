/*
 * Hosts a NoticeFragment built with the "official" and "notice_official" arguments, shows its view
 * as the whole screen and forwards lifecycle calls to it: onCreate after the view is set, onStart
 * on each resume, onDestroy after the activity's own.
 */
package com.uc.vmlite.ui.me.notice.system;

import android.os.Bundle;

import com.uc.vmlite.ui.me.notice.NoticeBaseActivity;
import com.uc.vmlite.ui.me.notice.NoticeFragment;

public class NoticeSystemActivity extends NoticeBaseActivity {

  private NoticeFragment noticeView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    noticeView = new NoticeFragment(this, "official", "notice_official");
    setContentView(noticeView.getView());
    noticeView.onCreate(savedInstanceState);
  }

  @Override
  protected void onResume() {
    super.onResume();
    noticeView.onStart();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    noticeView.onDestroy();
  }
}
