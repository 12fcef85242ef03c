/*
 * Shows comment or gift notices through a CommentNoticeView. It passes lifecycle events on to that
 * view and lets it handle the back key first.
 */
package com.uc.vmlite.ui.me.notice.comment;

import android.os.Bundle;
import android.view.KeyEvent;

import com.uc.vmlite.ui.me.notice.NoticeBaseActivity;
import com.elverix.base.util.CommonUtils;

public class NoticeCommentActivity extends NoticeBaseActivity {

    private CommentNoticeView noticeView;

    private String noticeType;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        noticeType = getIntent().getStringExtra("class");
        // An empty or missing "class" extra falls back to "comment". The refer passed on is
        // "notice_comment" for that type and "notice_gift" for any other type.
        noticeType = CommonUtils.isEmpty(noticeType) ? "comment" : noticeType;

        noticeView = new CommentNoticeView(this, noticeType, CommonUtils.isEqual("comment", noticeType)?"notice_comment":"notice_gift");
        setContentView(noticeView.getView());
        noticeView.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The notice view is started on resume and stopped on pause, so it runs only while the
        // screen is in the foreground.
        noticeView.onStart();
    }

    @Override
    protected void onPause() {
        noticeView.onStop();
        super.onPause();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        noticeView.onDestroy();
    }

    @Override public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open reply input. The default key handling runs only when no
            // input was dismissed.
            handle = noticeView.handleBackPressed();
        }

        if (!handle) {
            handle = super.onKeyDown(keyCode, event);
        }

        return handle;
    }
}
