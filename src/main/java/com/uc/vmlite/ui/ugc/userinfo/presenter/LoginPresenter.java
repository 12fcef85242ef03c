/*
 * A Presenter for the profile slot when nobody is logged in, built around the login package's
 * LoginPresenter, which creates the view. attachView replaces the container's children with the
 * login view; create, start, stop and destroy are passed on to it. A login-show stat is tracked on
 * attach and on every resume.
 */
package com.uc.vmlite.ui.ugc.userinfo.presenter;

import android.content.Context;
import android.os.Bundle;
import android.view.ViewGroup;

import com.uc.vmlite.ui.ugc.userinfo.UserInfoParams;
import com.uc.vmlite.ui.ugc.userinfo.UserInfoStats;
import com.uc.vmlite.ui.ugc.userinfo.titlebar.TitleBarPresenter;

/**
 * Shows the login page and forwards to it the lifecycle calls it handles. Pause and profile
 * enter/exit are no-ops here.
 */
public class LoginPresenter implements Presenter {
    private UserInfoParams userInfo;
    /**
     * Written with the full name because it shares its simple name with this class.
     */
    private com.uc.vmlite.ui.ugc.userinfo.login.LoginPresenter loginView;

    public LoginPresenter(Context context, UserInfoParams userInfo,
                          TitleBarPresenter.Listener titleBarListener) {
        this.userInfo = userInfo;
        this.loginView = new com.uc.vmlite.ui.ugc.userinfo.login.LoginPresenter(context, userInfo, titleBarListener);
    }

    @Override
    public void attachView(ViewGroup container) {
        // A null container skips both attaching and the show tracking.
        if (container != null) {
            container.removeAllViews();
            container.addView(loginView.createView());
            // The attach stat always uses the share type, while onResume reports the page's own
            // entry type.
            UserInfoStats.trackLoginShow(UserInfoStats.TYPE_SHARE);
        }
    }

    @Override
    public void onResume() {
        UserInfoStats.trackLoginShow(userInfo.enterType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        loginView.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        loginView.onStart();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
        loginView.onStop();
    }

    @Override
    public void onDestroy() {
        loginView.onDestroy();
    }

    @Override
    public void onProfileEnter() {
    }

    @Override
    public void onProfileExit() {
    }

}
