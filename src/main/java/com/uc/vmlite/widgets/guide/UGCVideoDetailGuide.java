package com.uc.vmlite.widgets.guide;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.uc.vmlite.R;
import com.uc.vmlite.widgets.anim.DimenUtils;

/**
 * Inflates a guide layout holding three arrow images and a gesture image, stays transparent until
 * shown, and then animates them in a repeating cycle until tapped. After the first pre-draw it
 * waits 200 ms and calls show. show fades the overlay in, scales guideLayout from 0.8 to 1 and
 * starts the loop animator. A tap calls hide, which reverses the fade and scale, stops the loop,
 * removes the overlay from its parent and notifies OnGuideDismissListener. The shown and animating
 * flags let only one of show or hide run at a time, and a show must be followed by a hide before
 * another show can start.
 */
public class UGCVideoDetailGuide extends FrameLayout {


    private ImageView upArrowLeft, upArrowMiddle, upArrowRight;
    private ImageView gestureView;
    /**
     * One loop cycle lasts 3100 ms, which matches the end of the last window, 2000 to 3100 ms, in
     * loopUpdateListener's timeline.
     */
    private long loopDuration = 3100;
    private int repeatCount = 0;
    /**
     * Pixel distances the arrows and the gesture image travel upward at the peak of a cycle, read
     * from dimension resources in initView.
     */
    private int upOffset;
    private int gestureOffset;
    private boolean animating;
    private View guideLayout;
    private DimenUtils.CurveInterpolator fadeInterpolator;
    private DimenUtils.CurveInterpolator moveInterpolator;
    private boolean looping;
    private ValueAnimator loopAnimator;
    private boolean shown;
    private OnGuideDismissListener dismissListener;
    /**
     * Drives every image from the loop's play time, not its animated value, so the value reversing
     * under REVERSE mode has no effect here. The windows below are ranges of that play time in ms.
     */
    private ValueAnimator.AnimatorUpdateListener loopUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            long updateTime = animation.getCurrentPlayTime();

            // top arrow
            if (updateTime >= 500 && updateTime < 1700) {
                // Each arrow rises once over 1200 ms, and the three start 100 ms apart: left at
                // 300, middle at 400, right at 500. For example, at 1100 ms the right arrow's
                // fraction is (1100 - 500) / 1200 = 0.5, which passes through moveInterpolator and
                // is scaled by upOffset. Inside the window the modulo leaves the value unchanged.
                float offset = ((updateTime - 500) % 1200) * 1f / 1200;
                offset = moveInterpolator.getInterpolation(offset);
                upArrowRight.setTranslationY(-offset * upOffset);
            }

            if (updateTime >= 400 && updateTime < 1600) {
                float offset = ((updateTime - 400) % 1200) * 1f / 1200;
                offset = moveInterpolator.getInterpolation(offset);
                upArrowMiddle.setTranslationY(-offset * upOffset);
            }

            if (updateTime >= 300 && updateTime < 1500) {
                float offset = ((updateTime - 300) % 1200) * 1f / 1200;
                offset = moveInterpolator.getInterpolation(offset);
                upArrowLeft.setTranslationY(-offset * upOffset);
            }

            // The fade-in over the first 300 ms runs only from the second cycle on, because
            // repeatCount is 0 during the first. For example, at 150 ms the alpha is 0.5.
            if (updateTime <= 300 && repeatCount > 0) {
                float alpha = updateTime * 1f / 300;
                upArrowLeft.setAlpha(alpha);
                upArrowMiddle.setAlpha(alpha);
                upArrowRight.setAlpha(alpha);
            }

            if (updateTime >= 1700 && updateTime <= 2100) {
                // Fades out from full alpha at 1700 ms to 0 at 2000 ms; for example, 1850 ms gives
                // 150 / 300 = 0.5. Between 2000 and 2100 ms the formula goes negative and is
                // clamped to 0.
                float alpha = (2000 - updateTime) * 1f / 300;
                if (alpha < 0)  alpha = 0;
                upArrowLeft.setAlpha(alpha);
                upArrowMiddle.setAlpha(alpha);
                upArrowRight.setAlpha(alpha);
            }

            if (updateTime > 2000) {
                // The arrows snap back to their start only after 2000 ms, when they are already
                // fully transparent.
                upArrowLeft.setTranslationY(0);
                upArrowMiddle.setTranslationY(0);
                upArrowRight.setTranslationY(0);
            }

            // gesture
            if (updateTime >= 300 && updateTime < 1500) {
                // The gesture image rises by gestureOffset from 300 to 1500 ms and then holds,
                // since nothing updates it until after 2000 ms.
                float offset = ((updateTime - 300) % 1200) * 1f / 1200;
                offset = moveInterpolator.getInterpolation(offset);
                gestureView.setTranslationY(-offset * gestureOffset);
            }


            if (updateTime > 2000 && updateTime <= 3100) {
                float offset = 0;
                if (updateTime < 3000) {
                    // Return trip: at 2500 ms the offset is 1 - 500 / 1000 = 0.5 before
                    // fadeInterpolator is applied. From 3000 to 3100 ms the offset stays 0,
                    // putting the image back at rest.
                    offset = 1f - (updateTime - 2000) % 1000 * 1f / 1000;
                    offset = fadeInterpolator.getInterpolation(offset);
                }

                gestureView.setTranslationY(-offset * gestureOffset);
            }

        }
    };

    private Animator.AnimatorListener loopListener = new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animation) {
            // repeatCount is reset on start and grows on each repeat; only the arrow fade-in reads it.
            repeatCount = 0;
        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {
            repeatCount++;
        }
    };

    public UGCVideoDetailGuide(Context context) {
        this(context, null);
    }

    public UGCVideoDetailGuide(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UGCVideoDetailGuide(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        inflate(context, R.layout.ugc_video_detail_guide_view, this);
        setBackgroundResource(R.color.black_50_p);

        guideLayout = findViewById(R.id.guide_layout);
        upArrowLeft = (ImageView) findViewById(R.id.img_up_0);
        upArrowMiddle = (ImageView) findViewById(R.id.img_up_1);
        upArrowRight = (ImageView) findViewById(R.id.img_up_2);
        gestureView = (ImageView) findViewById(R.id.img_gesture);

        upOffset = getResources().getDimensionPixelOffset(R.dimen.general_size_32dp);
        gestureOffset = getResources().getDimensionPixelOffset(R.dimen.general_size_88dp);
        fadeInterpolator = DimenUtils.createCurveInterpolator(8);
        moveInterpolator = DimenUtils.createCurveInterpolator(3);

        // Starts fully transparent; only the show animation raises the alpha.
        setAlpha(0);

        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener removes itself and returns false, which cancels the current draw.
                // After 200 ms the delayed task shows the overlay if it is attached to a window.
                // Otherwise it registers the same listener again to retry on the next pre-draw.
                getViewTreeObserver().removeOnPreDrawListener(this);
                final ViewTreeObserver.OnPreDrawListener firstDraw = this;

                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getWindowToken() != null) {
                            show();
                        } else {
                            getViewTreeObserver().addOnPreDrawListener(firstDraw);
                        }
                    }
                }, 200);
                return false;
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    public void setOnGuideDismissListener(OnGuideDismissListener listener) {
        this.dismissListener = listener;
    }

    public void show() {
        // Ignored while already shown or while a show or hide animation is running.
        if (shown || animating) return;
        animating = true;
        shown = true;
        setAlpha(0);
        guideLayout.setScaleX(0.8f);
        guideLayout.setScaleY(0.8f);
        ValueAnimator animator = ValueAnimator.ofFloat(new float[]{0f, 1.0f});
        animator.setDuration(200L);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setAlpha(value);

                // Maps the animated value from 0..1 onto a scale of 0.8..1; for example, 0.5 gives
                // 0.9.
                float scale = 1 - 0.2f + 0.2f * value;
                guideLayout.setScaleX(scale);
                guideLayout.setScaleY(scale);
            }
        });

        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // startLoop runs when the animation starts. Its end clears animating and snaps alpha and
                // scale to their final values.
                startLoop();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                setAlpha(1.0f);
                guideLayout.setScaleX(1f);
                guideLayout.setScaleY(1f);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animator.start();
    }

    public boolean hide() {
        // Returns false and does nothing while hidden or mid-animation, so a tap during the 200 ms
        // show animation is ignored.
        if (!shown || animating) return false;
        animating = true;
        shown = false;
        ValueAnimator animator = ValueAnimator.ofFloat(new float[]{1.0f, 0f});
        animator.setDuration(200L);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setAlpha(value);

                float scale = 1 - 0.2f + 0.2f * value;
                guideLayout.setScaleX(scale);
                guideLayout.setScaleY(scale);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                // stopLoop runs when the animation starts, mirroring startLoop in show().
                stopLoop();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;

                // Any exception from the removal is caught and discarded, so the dismiss listener
                // below is still called.
                try {
                    ViewGroup parent = (ViewGroup) getParent();
                    if (parent != null) {
                        parent.removeView(UGCVideoDetailGuide.this);
                    }
                } catch (Exception e) {
                }

                if (dismissListener != null) {
                    dismissListener.onDismiss();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
        return true;
    }

    private void startLoop() {
        // The looping flag stops a second call from creating another animator while one is
        // running.
        if (looping) return;
        looping = true;
        repeatCount = 0;
        loopAnimator = ValueAnimator.ofFloat(new float[]{0f, 1.0f});
        // repeat forever, reversing on each repeat
        loopAnimator.setRepeatCount(ValueAnimator.INFINITE);
        loopAnimator.setRepeatMode(ValueAnimator.REVERSE);
        loopAnimator.setDuration(loopDuration);
        loopAnimator.setInterpolator(new LinearInterpolator());
        loopAnimator.addUpdateListener(loopUpdateListener);
        loopAnimator.addListener(loopListener);
        loopAnimator.start();
    }

    private void stopLoop() {
        // The update listener is removed first, so the forced finish does not move the images.
        // Repeat count and duration are both set to 0 before end() is called.
        looping = false;
        if (loopAnimator != null) {
            loopAnimator.removeUpdateListener(loopUpdateListener);
            loopAnimator.setRepeatCount(0);
            loopAnimator.setDuration(0L);
            loopAnimator.end();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the infinite loop animator when the overlay leaves its window, including after
        // hide removes it from its parent.
        stopLoop();
    }

    /**
     * Called at the end of each hide animation, after the attempt to remove the overlay from its
     * parent.
     */
    public interface OnGuideDismissListener {
        void onDismiss();
    }
}
