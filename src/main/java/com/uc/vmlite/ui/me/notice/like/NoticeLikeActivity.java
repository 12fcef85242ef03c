/*
 * Hosts the like notice list: a NoticeFragment built for "like" supplies the content view. Create
 * and destroy are forwarded to it, and each resume calls its onStart, so the list restarts
 * whenever the screen returns.
 */
package com.uc.vmlite.ui.me.notice.like;

import android.os.Bundle;

import com.uc.vmlite.ui.me.notice.NoticeBaseActivity;
import com.uc.vmlite.ui.me.notice.NoticeFragment;

public class NoticeLikeActivity extends NoticeBaseActivity {

	private NoticeFragment listController;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listController = new NoticeFragment(this, "like", "notice_like");
		setContentView(listController.getView());
		listController.onCreate(savedInstanceState);
	}

	@Override protected void onResume() {
		super.onResume();
		listController.onStart();
	}

	@Override protected void onDestroy() {
		super.onDestroy();
		listController.onDestroy();
	}
}
