/*
 * Hosts a NoticeFragment set up for the follow list and forwards the activity lifecycle to it:
 * create after its view is set as content, start on each resume, destroy on destroy.
 */
package com.uc.vmlite.ui.me.notice.follow;

import android.os.Bundle;

import com.uc.vmlite.ui.me.notice.NoticeBaseActivity;
import com.uc.vmlite.ui.me.notice.NoticeFragment;

public class NoticeFollowerActivity extends NoticeBaseActivity {

	private NoticeFragment listController;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listController = new NoticeFragment(this, "follow", "notice_follow");
		setContentView(listController.getView());
		listController.onCreate(savedInstanceState);
	}

	@Override protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate.
		listController.onStart();
	}

	@Override protected void onPause() {
		super.onPause();
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		listController.onDestroy();
	}
}
