/*
 * Lists the blocked users held by UserBlockManager in a RecyclerView, or shows an empty view if
 * there are none. The activity is the adapter's listener and also registers itself with the
 * manager. onBlock and onUnblock redraw a row and write the new state into the manager. onBlocked
 * and onUnblocked apply manager-side changes to the adapter.
 */
package com.uc.vmlite.ui.me;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.uc.vmlite.R;
import com.uc.vmlite.blocklist.BlockListener;
import com.uc.vmlite.blocklist.UserBlockManager;
import com.uc.vmlite.common.BaseActivity;
import com.uc.vmlite.entity.UGCUserDetail;
import com.uc.vmlite.router.api.Router;
import com.uc.vmlite.ui.me.blocked.BlockedItemListener;
import com.uc.vmlite.ui.me.blocked.BlockedListAdapter;
import com.uc.vmlite.widgets.header.HeaderView;

import java.util.List;

/**
 * 屏蔽的列表
 */
public class BlockedActivity extends BaseActivity implements BlockListener, BlockedItemListener {
    private RecyclerView blockedListView;
    private View emptyView;
    private View loadingView;
    private BlockedListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocked);
        makeTranslucent();
        initList();
        loadBlockedUsers();
    }

    private void makeTranslucent() {
        HeaderView headerView = (HeaderView) findViewById(R.id.blocked_title);
        headerView.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headerView.setTitle(getString(R.string.blocked_setting_title));
    }

    private void initList() {
        emptyView = findViewById(R.id.lay_empty);
        loadingView = findViewById(R.id.loadingProgressBar);
        blockedListView = (RecyclerView) findViewById(R.id.blocked_list);
        blockedListView.setLayoutManager(new LinearLayoutManager(this));
        blockedListView.setHasFixedSize(true);
        blockedListView.setBackgroundColor(Color.WHITE);
        adapter = new BlockedListAdapter(this);
        blockedListView.setAdapter(adapter);
    }

    private void loadBlockedUsers() {
        List<UGCUserDetail> users = UserBlockManager.getInstance().getBlockedUsers();
        adapter.setUsers(users);
        // Which view is visible, the list or the empty view, is decided only here from the first
        // snapshot.
        if (users.isEmpty()) {
            blockedListView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            blockedListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        // Registration happens after the initial list is set. From then on, manager changes arrive
        // through onBlocked and onUnblocked.
        UserBlockManager.getInstance().addListener(this);
    }

    @Override
    public void onBlock(UGCUserDetail user, int position) {
        // The row is redrawn first and the manager is told afterwards, with the same user object.
        adapter.updateItem(position);
        UserBlockManager.getInstance().setBlocked(user, true);
    }

    @Override
    public void onUnblock(UGCUserDetail user, int position) {
        adapter.updateItem(position);
        UserBlockManager.getInstance().setBlocked(user, false);
    }

    @Override
    public void onItemClick(UGCUserDetail user) {
        // Opens the user page through the "/UserInfo" route, passing the user's id and the refer
        // value "blocked".
        Router.findRoute("/UserInfo").withString("user_id", user.mUserId).withString("refer","blocked").build().navigate();
    }

    @Override
    public void onBlocked(UGCUserDetail user) {
        adapter.updateUser(user);
    }

    @Override
    public void onUnblocked(String userId) {
        adapter.unblockUser(userId);
    }
}
