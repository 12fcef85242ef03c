/*
 * Shows a list of users who liked the viewer's video or followed them. The list comes as a
 * serialized extra together with a type code. The activity closes at once if the type or list is
 * missing. Follow events arriving on the main thread update each matching user's relation string
 * and redraw the list. Tapping a user opens that user's profile.
 */
package com.uc.vmlite.ui.me.notice;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.uc.vmlite.R;
import com.uc.vmlite.common.eventbus.BaseEventBusActivity;
import com.uc.vmlite.entity.User;
import com.uc.vmlite.entity.event.UGCFollowEvent;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.widgets.header.HeaderView;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NoticeUserListActivity extends BaseEventBusActivity {

    private NoticeUserAdapter adapter;
    private HeaderView headerView;
    private ListView listView;
    private int type;
    private List<User> users;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notice_user_list_activity);

        Intent intent = getIntent();
        // A missing type reads as 0, which the check below treats as invalid and closes the
        // screen.
        type = intent.getIntExtra("type", 0);
        users = (List<User>) intent.getSerializableExtra("list_user");
        // The adapter is only built in makeTranslucent, so an activity that finishes here never
        // gets one.
        if (type <= 0 || null == users || users.isEmpty()) {
            finish();
        } else {
            makeTranslucent();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUGCFollowEventMainThread(UGCFollowEvent event) {
        if (event == null) {
            return;
        }
        try {
            if (users != null && !users.isEmpty()) {
                for (User user : users) {
                    if (user.getUid().equals(event.mUesrId)) {
                        user.setRs(String.valueOf(event.mFollowFlag));
                    }
                }
            }
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void makeTranslucent() {
        headerView = findViewById(R.id.header_view);
        final int size = users.size();
        // Only types 2 and 5 set a title, for example 3 users with type 5 gives "3 Users followed
        // you". Any other positive type keeps the header's own title.
        if (type == 2) {//coming likes
            headerView.setTitle(size + " Users likes your video");
        } else if (type == 5) {//coming followers
            headerView.setTitle(size + " Users followed you");
        }
        headerView.setBackClickListener(this::onBackClick);
        listView = (ListView) findViewById(R.id.lvNotice);
        // The adapter wraps the same users list the follow handler edits, so notifyDataSetChanged
        // shows those edits.
        adapter = new NoticeUserAdapter(NoticeUserListActivity.this, users);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this::onItemClick);
    }

    private void onBackClick(View view) {
        finish();
    }

    /**
     * Opens the profile of the tapped user; a bad position or cast is printed and ignored.
     */
    private void onItemClick(AdapterView parent, View view, int position, long id) {
        try {
            String uId = ((User) adapter.getItem(position)).getUid();
            NavigationUtils.openUserInfo(NoticeUserListActivity.this, uId, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
