/*
 * Slides and fades the dialog window in and out with one 300 ms animator that moves the decor view
 * between 64 dp below its place at zero alpha and its resting place at full alpha. The platform
 * show listener is kept for internal use. The caller's show and dismiss listeners are stored and
 * fired only when the matching animation ends. Before Lollipop they fire at once, without
 * animation. A close always runs in the same order: the base dismiss, then the dismiss listener,
 * then the onDismissed hook, then the one-off callback passed to dismissWithCallback.
 */
package com.uc.base.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.uc.vmlite.ui.animation.AnimationInterpolators;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.utils.DeviceUtils;

public class AnimatedDialog extends BaseDialog {

    /**
     * Slide distance in pixels, converted from 64 dp; a window that is fully hidden sits this far
     * below its resting place.
     */
    protected static final int slideOffset = DensityUtils.dpToPx(64.0F);

    private View decorView;
    private ValueAnimator animator;
    private DialogInterface.OnDismissListener dismissListener;
    private DialogInterface.OnShowListener showListener;
    private Runnable dismissCallback;
    /**
     * Sets the animator's direction and what its end listener does: true plays the show and ends
     * in the show listener, false plays the hide and ends in finishDismiss.
     */
    private boolean showing = true;

    public AnimatedDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cached because the update listener moves this view on every animation frame.
        decorView = getWindow().getDecorView();

        // Before Lollipop the animator stays null, so dismissWithCallback closes immediately,
        // and a caller's show listener fires as soon as the dialog is shown.
        if (DeviceUtils.isPreLollipop()) {
            setShowListenerSuper(dialog -> {
                if (showListener != null) {
                    showListener.onShow(AnimatedDialog.this);
                }
                onShown();
            });
            return;
        }

        // Set through the base class so the caller's own listener, held in showListener, is not
        // replaced.
        setShowListenerSuper(this::onShowAnimated);
        setupAnimator();
    }

    private void onShowAnimated(DialogInterface dialog) {
        // A fresh animator is built at every show because onDismissed strips the update listeners
        // from the previous one.
        cancelAnimator();
        setupAnimator();
        showing = true;
        animator.start();
    }

    private void setupAnimator() {
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(300L);
        animator.setInterpolator(AnimationInterpolators.defaultInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (Float) animation.getAnimatedValue();
                if (!showing) {
                    // While hiding, the value is flipped: an animated value of 0.25 gives progress
                    // 0.75, which is translation 0.25 × slideOffset and alpha 0.75.
                    progress = 1f - progress;
                }
                decorView.setTranslationY((1f - progress) * slideOffset);
                decorView.setAlpha(progress);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);

                if (showing) {
                    if (showListener != null) {
                        showListener.onShow(AnimatedDialog.this);
                    }
                    onShown();
                } else {
                    finishDismiss();
                }
            }
        });
    }

    private void finishDismiss() {
        // Goes to BaseDialog.dismiss, which marks the dialog dismissed before the listeners below
        // run.
        dismissIfShowing();

        if (dismissListener != null) {
            dismissListener.onDismiss(AnimatedDialog.this);
        }

        onDismissed();

        if (dismissCallback != null) {
            dismissCallback.run();
        }
    }

    private void cancelAnimator() {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }

    @Override
    public void dismiss() {
        dismissWithCallback(null);
    }

    @Override
    public void setOnShowListener(DialogInterface.OnShowListener listener) {
        this.showListener = listener;
    }

    @Override
    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    private void setShowListenerSuper(DialogInterface.OnShowListener listener) {
        super.setOnShowListener(listener);
    }

    public void dismissWithCallback(Runnable callback) {
        // While a hide is running, later calls are ignored and the first callback is kept.
        if (!showing && animator != null && animator.isRunning()) {
            return;
        }
        dismissCallback = callback;
        // The animator is cancelled before showing is flipped, so a show animation cut short here
        // still ends as a show.
        cancelAnimator();
        showing = false;
        if (DeviceUtils.isPreLollipop()) {
            finishDismiss();
            return;
        }
        // The animator is null only when onCreate has not run yet, and then no close takes place.
        if (animator != null) {
            animator.start();
        }
    }

    /**
     * Removing the update listeners stops later frames from moving the decor view after the window
     * is gone; an override keeps the super call for this.
     */
    protected void onDismissed() {
        if (animator != null) {
            animator.removeAllUpdateListeners();
        }
    }

    private void dismissIfShowing() {
        if (isShowing()) {
            super.dismiss();
        }
    }

    @Override
    public void show() {
        super.show();
    }

    /**
     * Hook that runs right after the caller's show listener, when the show animation ends or,
     * before Lollipop, as soon as the dialog is shown.
     */
    protected void onShown() {

    }

}
