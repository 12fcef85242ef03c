/*
 * Screen that hosts a UserInfoContainer as its content. It reads user_id, refer and a serialized
 * user from the intent extras into UserInfoParams before building the container. It forwards
 * lifecycle: resume starts the container, pause stops it and destroy destroys it. It logs an
 * author-enter event with the share type, and it finishes when the container asks to close.
 */
package com.uc.vmlite.ui.ugc.userinfo;

import android.content.Intent;
import android.os.Bundle;

import com.uc.vmlite.common.BaseFragmentActivity;
import com.uc.vmlite.entity.UGCUserDetail;

public class UserInfoActivity extends BaseFragmentActivity implements UserInfoContainer.UserInfoListener {

    /**
     * Initialised here so params is non-null when the intent or its extras are missing.
     */
    private UserInfoParams params = new UserInfoParams();
    private UserInfoContainer userInfoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills params from the intent extras and must run before the container is built. params
        // keeps its empty defaults when no extras exist.
        onBackClicked();
        userInfoView = new UserInfoContainer(this, params, this);
        setContentView(userInfoView.createView());
        // Given null rather than savedInstanceState, so the container never receives saved state.
        userInfoView.onCreate(null);
        trackAuthorEnter();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The container starts and stops with resume and pause, not with onStart and onStop.
        userInfoView.onStart();
    }

    @Override
    protected void onPause() {
        // Stops the container before the base pause runs, the reverse of the resume order.
        userInfoView.onStop();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        userInfoView.onDestroy();
    }

    private void onBackClicked() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        params = new UserInfoParams();
        params.userId = extras.getString("user_id");
        params.refer = extras.getString("refer");
        params.userDetail = (UGCUserDetail) extras.getSerializable("user");
    }

    private void trackAuthorEnter() {
        // The enter type is always TYPE_SHARE here, whatever params.enterType holds.
        UserInfoStats.trackAuthorEnter(params.userId, params.refer, UserInfoStats.TYPE_SHARE);
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    public void onHintShown() {
    }
}
