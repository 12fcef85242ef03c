/*
 * Shows a full-screen guide overlay that inflates its layout into itself, starts its background
 * fully transparent and takes every touch, so nothing under it responds. Lifting a finger
 * dismisses it with a fade-out.
 */
package com.uc.vmlite.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.uc.vmlite.R;
import com.uc.vmlite.utils.AnimationUtils2;

public class ShowHomeGuideView extends FrameLayout {
    private View bgView;
    private ValueAnimator animator;
    private boolean dismissed;
    private Runnable dismissRunnable;

    public ShowHomeGuideView(Context context) {
        this(context, null);
    }

    public ShowHomeGuideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShowHomeGuideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        View contentVew = inflate(context, R.layout.guide_home_layout, this);
        bgView = contentVew.findViewById(R.id.guide_home_bg_view);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    dismiss();
                }
                // Returning true for every action keeps the whole gesture here, so the ACTION_UP
                // that dismisses is delivered.
                return true;
            }
        });
        ViewHelper.setAlpha(bgView, 0.0F);
    }

    public void setDismissRunnbale(Runnable runnable) {
        dismissRunnable = runnable;
    }

    public boolean dismiss() {
        // Returns false when already dismissed or detached. The flag is never cleared, so only the
        // first successful call fades the view out.
        if (dismissed || getParent() == null) {
            return false;
        }
        dismissed = true;
        if (animator != null) {
            // A running animator is cancelled before the fade-out so the two do not fight over the
            // view.
            animator.cancel();
            animator = null;
        }
        AnimationUtils2.fadeOut(this, new Runnable() {
            @Override
            public void run() {

            }
        });
        return true;
    }
}
