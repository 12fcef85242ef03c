package com.uc.vmlite.ui.ugc.im.ui.main;

import android.view.View;

import com.uc.base.presenter.LifecyclePresenter;

/**
 * One tab of IMActivity: its view, its title and the presenter that IMActivity drives through the
 * activity's lifecycle.
 */
public interface IMPage {

    LifecyclePresenter getPresenter();

    int getTitleRes();

    View getView();
}
