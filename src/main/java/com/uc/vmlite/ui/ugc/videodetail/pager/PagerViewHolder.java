/*
 * Base of every pager page: VideoPagerAdapter binds it to its item, and VideoPagerSnapHelper
 * drives the lifecycle callbacks of whichever page is current, setting its transition reason
 * first.
 */
package com.uc.vmlite.ui.ugc.videodetail.pager;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.uc.vmlite.ui.ugc.UGCVideo;

public abstract class PagerViewHolder extends RecyclerView.ViewHolder {
    public PagerViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void onRecycle();

    public abstract void onShow();

    public abstract void onHide();

    public abstract void onActionCompleted();

    public abstract void onLoginDismissed();

    public abstract void setSlideReason(PageTransition transition);

    public abstract void bind(UGCVideo video);
}
