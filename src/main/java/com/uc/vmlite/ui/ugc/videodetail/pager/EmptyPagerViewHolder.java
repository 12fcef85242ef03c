/*
 * Blank page for items the filter rejects: it wraps an empty View built from the given context and
 * ignores every callback.
 */
package com.uc.vmlite.ui.ugc.videodetail.pager;

import android.content.Context;
import android.view.View;

import com.uc.vmlite.ui.ugc.UGCVideo;

public class EmptyPagerViewHolder extends PagerViewHolder {
    public EmptyPagerViewHolder(Context context) {
        super(new View(context));
    }

    @Override public void onRecycle() {

    }

    @Override public void onShow() {

    }

    @Override public void onHide() {

    }

    @Override public void onActionCompleted() {

    }

    @Override public void onLoginDismissed() {

    }

    @Override public void setSlideReason(PageTransition transition) {

    }

    /**
     * VideoPagerAdapter still binds the rejected item here, and it is dropped.
     */
    @Override public void bind(UGCVideo video) {

    }
}
