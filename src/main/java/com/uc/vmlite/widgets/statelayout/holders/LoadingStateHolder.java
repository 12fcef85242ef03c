/*
 * Wraps a loading view by finding its LoadingView. The inherited messageView is never set here.
 */
package com.uc.vmlite.widgets.statelayout.holders;

import android.view.View;

import com.uc.vmlite.R;
import com.uc.vmlite.widgets.loadingdrawable.LoadingView;

/**
 * 页面加载状态
 */
public class LoadingStateHolder extends BaseStateHolder {
    public LoadingView loadingView;

    public LoadingStateHolder(View loadingView) {
        // The parameter shadows the field: the lookup runs on the parameter and the result is
        // stored in the field.
        this.loadingView = (LoadingView) loadingView.findViewById(R.id.loading_lottie);
    }


}
