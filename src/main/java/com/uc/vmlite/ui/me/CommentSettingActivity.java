/*
 * Lets the user pick who may comment, stored as state 0 for all, 1 for the followed view and 2 for
 * the follower view. On load, the cached preference is drawn at once and a remote fetch then
 * replaces it, unless the user tapped in the meantime. A tap redraws the icons and sends an
 * update. Only a reply that echoes the newest pending state is committed to preferences, and that
 * reply marks the setting as changed. Leaving through the system back or the header back logs an
 * analytics event if a change was confirmed.
 */
package com.uc.vmlite.ui.me;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.common.Analytics;
import com.uc.vmlite.common.BaseActivity;
import com.uc.vmlite.network.BaseRequest.Callback2;
import com.uc.vmlite.network.BaseRequest.Result;
import com.uc.vmlite.m.request.UpdateCommentConfigRequest;
import com.uc.vmlite.m.request.UserConfigRequest;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.utils.PrefUtils;
import com.uc.vmlite.utils.ToastUtils;
import com.uc.vmlite.utils.Logger;
import com.uc.vmlite.widgets.header.HeaderView;

//评论设置
public class CommentSettingActivity extends BaseActivity implements View.OnClickListener {
    private TextView allowAllView;
    private TextView allowFollowerView;
    private TextView allowFollowedView;
    private Drawable selectedDrawable;
    private Drawable unselectedDrawable;

    /**
     * Set by any tap and cleared when a fetch starts, so a fetch reply that arrives after a tap is
     * dropped.
     */
    private boolean userChanged = false;
    /**
     * The last state sent to the server. Replies that carry any other state are ignored.
     */
    private int pendingState = -1;

    /**
     * Set only by a confirmed save, and reset on every resume.
     */
    private boolean settingChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment_setting_activity);
        setupViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        settingChanged = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        reportIfChanged();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Redraws from preferences and fetches the remote state again.
        loadSettingState();
    }

    private void setupViews() {
        initHeader();
        bindViews();
        loadSettingState();
    }

    private void initHeader() {
        HeaderView headerView = (HeaderView) findViewById(R.id.comment_setting_title);
        headerView.setTitle(getString(R.string.comment_setting_title));
        headerView.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportIfChanged();
                finish();
            }
        });
    }

    private void bindViews() {
        //查找视图
        this.allowAllView = (TextView) findViewById(R.id.comment_allow_all);
        this.allowFollowerView = (TextView) findViewById(R.id.comment_allow_follower);
        this.allowFollowedView = (TextView) findViewById(R.id.comment_allow_followed);
        //设置监听
        this.allowAllView.setOnClickListener(this);
        this.allowFollowerView.setOnClickListener(this);
        this.allowFollowedView.setOnClickListener(this);
    }

    private void loadSettingState() {
        int localState = PrefUtils.getInt("comment_setting_state", -1);
        // -1 means nothing is stored yet, so the default of 0 is used.
        if (localState == -1) {
            localState = 0; //默认所有人可评论
        }
        applyState(localState);
        fetchRemoteState();
    }

    //根据设置的状态显示对应的界面
    private void applyState(int state) {
        // States 1 and 2 map crosswise to the view names, 1 to allowFollowedView and 2 to
        // allowFollowerView. This mapping must match onClick.
        switch (state) {
            case 0: //显示所有人可评论
                showAllSelected();
                break;
            case 1:
                showFollowedSelected();
                break;
            case 2:
                showFollowerSelected();
                break;
            // An unknown state is only logged, and the icons stay as they were.
            default:
                Logger.log("CommentSettingActivity", "state invalid " + state);
                break;
        }
    }

    private void showAllSelected() {
        allowAllView.setCompoundDrawables(getSelectedIcon(), null, null, null);
        allowFollowerView.setCompoundDrawables(getUnselectedIcon(), null, null, null);
        allowFollowedView.setCompoundDrawables(getUnselectedIcon(), null, null, null);
    }

    private void showFollowerSelected() {
        allowAllView.setCompoundDrawables(getUnselectedIcon(), null, null, null);
        allowFollowerView.setCompoundDrawables(getSelectedIcon(), null, null, null);
        allowFollowedView.setCompoundDrawables(getUnselectedIcon(), null, null, null);
    }

    private void showFollowedSelected() {
        allowAllView.setCompoundDrawables(getUnselectedIcon(), null, null, null);
        allowFollowerView.setCompoundDrawables(getUnselectedIcon(), null, null, null);
        allowFollowedView.setCompoundDrawables(getSelectedIcon(), null, null, null);
    }

    private Drawable getSelectedIcon() {
        if (selectedDrawable == null) {
            selectedDrawable = getResources().getDrawable(R.drawable.setting_selected);
            // setCompoundDrawables uses the drawable's bounds as they are, so the bounds are set
            // once to 24 dp square. The same instance is then reused.
            selectedDrawable.setBounds(0, 0, DensityUtils.dp2px(this, 24.0F), DensityUtils.dp2px(this, 24.0F));
        }
        return selectedDrawable;
    }

    private Drawable getUnselectedIcon() {
        if (unselectedDrawable == null) {
            unselectedDrawable = getResources().getDrawable(R.drawable.setting_unselected);
            unselectedDrawable.setBounds(0, 0, DensityUtils.dp2px(this, 24.0F), DensityUtils.dp2px(this, 24.0F));
        }
        return unselectedDrawable;
    }

    @Override
    public void onClick(View v) {
        // An unmatched id leaves -1, which saveState ignores, but userChanged is still set.
        int state = -1;
        userChanged = true;
        int viewId = v.getId();
        switch (viewId) {
            case R.id.comment_allow_all:
                state = 0;
                showAllSelected();
                break;

            case R.id.comment_allow_follower:
                state = 2;
                showFollowerSelected();
                break;

            case R.id.comment_allow_followed:
                state = 1;
                showFollowedSelected();
                break;
        }
        saveState(state);
    }

    private void fetchRemoteState() {
        userChanged = false;
        UserConfigRequest.fetchUserConfig(new Callback2() {
            @Override
            public void onSuccess(Result result) {
                if (!userChanged) {//用户期间未发生过切换
                    // The reply data is cast to Integer and treated as the state. The state is
                    // cached first and then drawn.
                    int state = (Integer) result.data;
                    PrefUtils.commitInt("comment_setting_state", state);
                    applyState(state); //显示最新的用户状态
                }
            }

            @Override
            public void onError(Exception e) {
                e.printStackTrace();
            }
        }).execute();
    }

    private void saveState(int state) {
        if (state == -1) {
            return;
        }
        pendingState = state;
        UpdateCommentConfigRequest.updateCommentConfig(state, new Callback2() {
            @Override
            public void onSuccess(Result result) {
                int reqState = (Integer) result.data;
                // Example: tapping state 0 and then 2 makes pendingState 2. A late reply for 0
                // fails this check, and only the reply for 2 is committed.
                if (reqState == pendingState) {
                    PrefUtils.commitInt("comment_setting_state", reqState);
                    settingChanged = true;
                }
            }

            @Override
            public void onError(Exception e) {
                // A failure only shows a toast. The screen keeps the tapped choice while
                // preferences keep the old state.
                ToastUtils.showShortRes(R.string.g_update_fail);
            }
        }).execute();
    }

    private void reportIfChanged() {
        if (settingChanged) {
            // Reads the last confirmed state from preferences for the event.
            int state = PrefUtils.getInt("comment_setting_state", -1);
            Analytics.getInstance().logEvent("comment_setting", "update_setting", Integer.valueOf(state));
        }
    }
}
