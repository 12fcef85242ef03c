/*
 * Base for user-info pages that supplies a root view through createView and turns
 * LifecyclePresenter's hooks into no-ops that subclasses override.
 */
package com.uc.vmlite.ui.ugc.userinfo;

import android.os.Bundle;
import android.view.View;

import com.uc.base.presenter.LifecyclePresenter;

public abstract class UserInfoPage extends LifecyclePresenter {

    public abstract View createView();

    @Override
    protected void onStartImpl() {

    }

    @Override
    protected void onCreateImpl(Bundle bundle) {

    }

    @Override
    protected void onStopImpl() {

    }

    @Override
    protected void onDestroyImpl() {

    }
}
