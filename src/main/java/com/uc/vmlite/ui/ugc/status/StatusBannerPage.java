/*
 * Links the banner view to a presenter lifecycle: start activates the banner's child presenters,
 * stop deactivates them, and destroy tears all of them down.
 */
package com.uc.vmlite.ui.ugc.status;

import android.content.Context;
import android.os.Bundle;

import com.uc.base.presenter.LifecyclePresenter;

public class StatusBannerPage extends LifecyclePresenter {
    private StatusBannerView bannerView;
    private Context context;

    public StatusBannerPage(Context context, StatusBannerView bannerView) {
        this.context = context;
        this.bannerView = bannerView;
    }

    /**
     * Nothing to set up here, because the banner view already creates and calls onCreate on its
     * page presenters in its own constructor.
     */
    @Override
    protected void onCreateImpl(Bundle bundle) {

    }

    @Override
    protected void onStartImpl() {
        bannerView.setActive(true);
    }

    @Override
    protected void onStopImpl() {
        bannerView.setActive(false);
    }

    @Override
    protected void onDestroyImpl() {
        bannerView.resetAll();
    }

    public StatusBannerView getBannerView() {
        return bannerView;
    }

}
