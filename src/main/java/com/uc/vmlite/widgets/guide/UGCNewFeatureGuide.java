/*
 * Shows a tip bubble by stacking a drawn background view under a bold, white, 12 dip TextView that
 * is 32 high with 12 side padding, and fades it away on dismiss. dismiss acts only while the
 * showing flag is set. It clears the flag and removes any pending dismissRunnable from the named
 * handler. It then animates alpha from 1 to 0 over 300 ms and sets the view GONE when the fade
 * ends.
 */
package com.uc.vmlite.widgets.guide;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.common.NamedHandler;
import com.uc.vmlite.utils.DensityUtils;

public class UGCNewFeatureGuide extends FrameLayout {

    private UGCNewFeatureGuideBgView bgView;
    private long autoDismissDuration = 5000;
    private TextView tipView;
    /**
     * Runs dismiss; dismiss removes any pending posting of this runnable from handler before it
     * starts fading.
     */
    private Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            dismiss();
        }
    };
    private NamedHandler handler;
    private ValueAnimator fadeOutAnimator;
    private ValueAnimator timerAnimator;
    private boolean showing;
    private int arrowSize;


    public UGCNewFeatureGuide(Context context) {
        super(context);
        initView();
    }

    public UGCNewFeatureGuide(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public UGCNewFeatureGuide(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        handler = new NamedHandler("UGCNewFeatureGuide");
        bgView = new UGCNewFeatureGuideBgView(getContext());
        // bgView is added first, so it is drawn beneath tipView, which is added after it.
        addView(bgView);
        tipView = new TextView(getContext());
        tipView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        tipView.setTextColor(getResources().getColor(R.color.white));
        tipView.setGravity(Gravity.CENTER_VERTICAL);
        tipView.getPaint().setFakeBoldText(true);
        tipView.setPadding(DensityUtils.dpToPx(getContext(), 12f), 0, DensityUtils.dpToPx(getContext(), 12f), 0);

        // The tip is fixed at 32 high and is as wide as its text plus the side padding.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtils.dpToPx(getContext(), 32f));
        addView(tipView, layoutParams);
        arrowSize = DensityUtils.dpToPx(getContext(), 4f);
    }

    public void setText(String text) {
        tipView.setText(text);
    }

    public void setAutoDismissDuration(long duration) {
        this.autoDismissDuration = duration;
    }

    public void dismiss() {
        // A call while not showing returns at once, so repeated calls start only one fade-out.
        if (!showing) {
            return;
        }

        showing = false;
        handler.removeCallbacks(dismissRunnable);

        fadeOutAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        fadeOutAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                // Alpha is set on the whole FrameLayout, so the background and the text fade
                // together.
                setAlpha(value);
            }
        });
        fadeOutAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (timerAnimator.isRunning()) {
                    timerAnimator.cancel();
                }
                // Set GONE only after the fade completes, so the invisible guide takes no layout
                // space and gets no touches.
                setVisibility(GONE);
            }
        });
        fadeOutAnimator.setDuration(300);
        fadeOutAnimator.start();
    }
}
