/*
 * Privacy settings screen that lists setting rows and routes a tap on each row by that row's
 * numeric id. The item list is built once when the activity is created, handed to the adapter and
 * read again by the click handler, so both use the same indices. Each time the screen resumes it
 * logs a show event, and each routed click logs its own action event.
 */
package com.uc.vmlite.ui.me;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.uc.vmlite.R;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.common.BaseActivity;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.router.api.Router;
import com.uc.vmlite.ui.me.privacy.PrivacyItem;
import com.uc.vmlite.ui.me.privacy.PrivacySettingAdapter;
import com.uc.vmlite.widgets.header.HeaderView;

import java.util.ArrayList;
import java.util.List;

/**
 * 隐私设置
 */
public class PrivacySettingActivity extends BaseActivity {

    /**
     * Shared by the adapter and the click listener; the click position indexes straight into it.
     */
    private List<PrivacyItem> settingItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_setting_activity);
        // Runs title bar, data and list setup in that order; the list must come after the data,
        // because the adapter and click handler read settingItems.
        makeTranslucent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, not only on first creation.
        Analytics.getInstance().logEvent("privacy_setting", "action", "show");
    }

    private void makeTranslucent() {
        initTitleBar();
        initData();
        initList();
    }

    private void initTitleBar() {
        HeaderView titleBar = (HeaderView) findViewById(R.id.privacy_setting_title);
        titleBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitle(getString(R.string.privacy_setting_title));
    }

    private void initData() {
        settingItems = new ArrayList<>();
        // Id 2 is the value the click handler routes to the blocked-users list.
        PrivacyItem blockedItem = new PrivacyItem(2, R.string.blocked_setting_title);
        settingItems.add(blockedItem);

    }

    private void initList() {
        ListView privacyList = (ListView) findViewById(R.id.privacy_list);
        privacyList.setAdapter(new PrivacySettingAdapter(this, settingItems));

        privacyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row position maps to the same list element the adapter shows; for example, a
                // tap on row 0 reads id 2 and opens the blocked list. Ids matching no case do
                // nothing.
                int id = settingItems.get(i).getId();
                switch (id) {
                    case 1:
                        //评论权限   已去掉
                        NavigationUtils.openCommentSettings(PrivacySettingActivity.this);
                        Analytics.getInstance().logEvent("privacy_setting", "action", "comment_setting_click");
                        break;
                    // Opens the blocked-users screen through the router path and logs the click.
                    case 2:
                        //屏蔽管理名单
                        Router.findRoute("/Blocked").navigate();
                        Analytics.getInstance().logEvent("privacy_setting", "action", "blocked_click");
                        break;
                }
            }
        });
    }
}
