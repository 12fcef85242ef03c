/*
 * Builds the signed-out version of the user page. A host title bar is placed inside a login view,
 * login buttons are added to that view's container, and the draft button is hidden. The title bar
 * presenter is created first because its view is passed into the login view's constructor.
 */
package com.uc.vmlite.ui.ugc.userinfo.login;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.uc.vmlite.manager.user.LoginButtonsHelper;
import com.uc.vmlite.ui.ugc.userinfo.UserInfoPage;
import com.uc.vmlite.ui.ugc.userinfo.UserInfoParams;
import com.uc.vmlite.ui.ugc.userinfo.titlebar.HostTitleBarPresenter;
import com.uc.vmlite.ui.ugc.userinfo.titlebar.TitleBarPresenter;

public class LoginPresenter extends UserInfoPage {
    private UserLoginView loginView;
    private Context context;
    private HostTitleBarPresenter titleBarPresenter;

    public LoginPresenter(Context context, UserInfoParams params, TitleBarPresenter.Listener listener) {
        this.context = context;
        initViews(params, listener);
    }

    private void initViews(UserInfoParams params, TitleBarPresenter.Listener listener) {
        titleBarPresenter = new HostTitleBarPresenter(context, params, listener);
        loginView = new UserLoginView(context, new UserLoginView.OnDraftClickListener() {
            @Override
            public void onDraftClick() {
                // No action; the draft button is hidden on this page.
            }
        }, titleBarPresenter.createView());
        // Casts the context to Activity, so this presenter needs an Activity context; the buttons
        // go into the container the login view exposes.
        LoginButtonsHelper.addLoginButtons((Activity) context,
                LayoutInflater.from(context),
                loginView.getLoginContainer(),
                "me", null, null, null);
        loginView.setDraftVisible(false);
    }

    @Override
    public View createView() {
        return loginView;
    }
}
