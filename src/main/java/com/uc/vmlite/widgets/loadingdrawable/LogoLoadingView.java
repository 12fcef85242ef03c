/*
 * Makes an ImageView whose background is a frame-animation drawable loaded from a resource.
 * Visibility drives the animation: setVisibility and onVisibilityChanged start it when VISIBLE and
 * stop it otherwise, and detaching stops it. Stopping also rewinds to the first frame.
 */
package com.uc.vmlite.widgets.loadingdrawable;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.uc.vmlite.R;

public class LogoLoadingView extends ImageView {

    private AnimationDrawable frameAnimation;

    public LogoLoadingView(Context context) {
        super(context);
        initBackground();
    }

    public LogoLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackground();
    }

    public LogoLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBackground();
    }

    private void initBackground() {
        this.setBackgroundResource(R.drawable.vv_loading_anim);
        // The cast requires the background resource to inflate as an AnimationDrawable; any other
        // drawable type throws a ClassCastException here.
        frameAnimation = (AnimationDrawable) this.getBackground();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.stopAnimation();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        boolean isTryToShow = (visibility == View.VISIBLE);
        updateAnimation(isTryToShow);
    }

    private void updateAnimation(boolean isTryToShow) {
        if (isTryToShow) {
            startAnimation();
        } else {
            stopAnimation();
        }
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        boolean isTryToShow = (visibility == View.VISIBLE);
        updateAnimation(isTryToShow);
    }

    public void startAnimation() {
        // Both visibility hooks can fire for one change, so start is skipped while the animation
        // is already running.
        if (frameAnimation != null && !frameAnimation.isRunning()) {
            frameAnimation.start();
        }
    }

    public void stopAnimation() {
        if (frameAnimation != null) {
            frameAnimation.stop();
            // Rewinding to frame 0 means the next start, and the stopped view, both show the first
            // frame.
            frameAnimation.selectDrawable(0);
        }
    }
}
