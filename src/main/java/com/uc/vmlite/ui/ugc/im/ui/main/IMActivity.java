/*
 * Builds the two pages in a fixed order, notices then chats, with the tab views in the same order,
 * so index i pairs pages[i] with tabs[i]. Each presenter is created with the intent extras in
 * onCreate, then started and stopped as the activity resumes and pauses, and destroyed with it.
 */
package com.uc.vmlite.ui.ugc.im.ui.main;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.common.BaseActivity;
import com.uc.vmlite.ui.ugc.im.ui.chatlist.ChatListView;
import com.uc.vmlite.widgets.header.HeaderView;

/**
 * The messages screen: the notice list and the chat list as two tabs. The "tabIndex" extra picks
 * the tab shown first (0 notices, 1 chats); the extras also reach each page's presenter at create.
 */
public class IMActivity extends BaseActivity {
    private IMPage[] pages;
    private TextView[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im);

        HeaderView header = findViewById(R.id.title_bar);
        header.setTitleRes(R.string.notification_enter_title);
        header.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ChatListView chatList = findViewById(R.id.chat_list);
        // The main chat list folds the strangers' chats into one row.
        chatList.getPresenter().setStrangersOnly(false);
        // The order matters: tabIndex 0 and 1 index this array, and the tabs array below must
        // match it.
        pages = new IMPage[] { findViewById(R.id.notice_list), chatList };
        tabs = new TextView[] { findViewById(R.id.tab_notice), findViewById(R.id.tab_message) };
        for (int i = 0; i < pages.length; i++) {
            // Copied to a final local so each click handler keeps its own index.
            final int index = i;
            tabs[i].setText(pages[i].getTitleRes());
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
            pages[i].getPresenter().onCreate(getIntent().getExtras());
        }
        // Without the extra the notices tab shows; an index other than 0 or 1 matches no page and
        // leaves both hidden.
        selectTab(getIntent().getIntExtra("tabIndex", 0));
    }

    private void selectTab(int index) {
        for (int i = 0; i < pages.length; i++) {
            // Hidden pages are GONE and take no layout space, while their presenters keep running.
            pages[i].getView().setVisibility(i == index ? View.VISIBLE : View.GONE);
            tabs[i].setSelected(i == index);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (IMPage page : pages) {
            // Both presenters start, not only the one whose page is visible.
            page.getPresenter().onStart();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        for (IMPage page : pages) {
            page.getPresenter().onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (IMPage page : pages) {
            page.getPresenter().onDestroy();
        }
    }
}
