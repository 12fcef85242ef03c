/*
 * Hosts a ChatPage and forwards lifecycle events to it: intent extras, possibly null, go to
 * onCreate, each resume calls onStart, and destruction reaches it before the superclass tears
 * down.
 */
package com.uc.vmlite.ui.ugc.im.ui.chat;

import android.content.Intent;
import android.os.Bundle;

import com.uc.vmlite.common.BaseFragmentActivity;

public class ChatActivity extends BaseFragmentActivity {
    private ChatPage presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new ChatPage(this);
        Intent intent = getIntent();
        presenter.onCreate(intent == null ? null : intent.getExtras());
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The presenter gets the back key first; default back handling runs only when it returns
        // false.
        if (!presenter.handleBackPressed()) {
            super.onBackPressed();
        }
    }
}
