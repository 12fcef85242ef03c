/*
 * Shows the chat list limited to strangers. The activity finds the ChatListView in its layout and
 * takes that view's presenter. It switches on the strangers-only filter and then forwards its own
 * lifecycle to the presenter: resume starts it, pause stops it and destroy releases it.
 */
package com.uc.vmlite.ui.ugc.im.ui.stranger;

import android.os.Bundle;
import android.view.View;

import com.uc.vmlite.R;
import com.uc.vmlite.common.BaseActivity;
import com.uc.vmlite.ui.ugc.im.ui.chatlist.ChatListPresenter;
import com.uc.vmlite.ui.ugc.im.ui.chatlist.ChatListView;
import com.uc.vmlite.widgets.header.HeaderView;

public class StrangerListActivity extends BaseActivity {

    ChatListPresenter presenter;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stranger_chat);
        makeTranslucent();

        // The presenter comes from the view inflated above, so this must follow setContentView;
        // before it, findViewById would find no chat_list view.
        presenter = ((ChatListView) findViewById(R.id.chat_list)).getPresenter();
        // Set before presenter.onCreate so the strangers-only filter is already in place when that call runs.
        presenter.setStrangersOnly(true);
        presenter.onCreate(savedInstanceState);
    }

    /**
     * Sets the header's title text and makes its back button close the activity with finish().
     */
    private void makeTranslucent() {
        HeaderView header = findViewById(R.id.title_bar);
        header.setTitleRes(R.string.chat_list_stranger_title);
        header.setBackClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });
    }

    @Override protected void onResume() {
        super.onResume();
        presenter.onStart();
    }

    @Override protected void onPause() {
        super.onPause();
        presenter.onStop();
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }
}
