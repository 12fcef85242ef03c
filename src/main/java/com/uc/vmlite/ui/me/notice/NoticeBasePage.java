/*
 * Supplies empty create, start, stop and destroy hooks for LifecyclePresenter, so a notice page
 * subclass overrides only the ones it uses.
 */
package com.uc.vmlite.ui.me.notice;

import android.os.Bundle;

import com.uc.base.presenter.LifecyclePresenter;

public abstract class NoticeBasePage extends LifecyclePresenter {

    @Override
    protected void onStartImpl() {

    }

    @Override
    protected void onCreateImpl(Bundle savedInstanceState) {

    }

    @Override
    protected void onStopImpl() {

    }

    @Override
    protected void onDestroyImpl() {

    }
}
