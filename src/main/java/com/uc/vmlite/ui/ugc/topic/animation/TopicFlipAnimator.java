/*
 * Swaps two views with a flip in two phases. First both views pop up to 110% together. Then the
 * outgoing view rotates to 90 degrees, fades out and shrinks back, while the incoming view rotates
 * in from -90 degrees, fades in and shrinks back. The animators come from one FlipAnimationFactory
 * and are grouped in AnimatorSets, so the whole sequence lasts 100 + 200 = 300 ms.
 */
package com.uc.vmlite.ui.ugc.topic.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.view.View;

public class TopicFlipAnimator {

    private FlipAnimationFactory animations = new FlipAnimationFactory();

    public void startFlip(final View outView, final View inView, Animator.AnimatorListener listener) {
        // Both views must be visible first. The fade-in animator never sets visibility, and the
        // fade-out animator hides the outgoing view only when its alpha reaches zero.
        inView.setVisibility(View.VISIBLE);
        outView.setVisibility(View.VISIBLE);

        Animator pairAnimator = buildPairAnimator(outView, inView);

        Animator outAnimator = buildOutAnimator(outView);

        Animator inAnimator = buildInAnimator(inView);

        AnimatorSet animatorSet = new AnimatorSet();
        // The combined rotate, fade and shrink set starts only after the scale-up pair ends. The
        // listener goes on the outer set, so it sees the start and end of the whole sequence.
        animatorSet.play(outAnimator).with(inAnimator).after(pairAnimator);
        if (listener != null) {
            animatorSet.addListener(listener);
        }
        animatorSet.start();
    }

    private Animator buildPairAnimator(final View outView, final View inView) {
        Animator outScale = animations.createScaleUp(outView);
        Animator inScale = animations.createScaleUp(inView);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(outScale, inScale);
        return set;
    }

    private Animator buildOutAnimator(final View outView) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                animations.createRotateOut(outView),
                animations.createFadeOut(outView),
                animations.createScaleDown(outView));
        return set;
    }

    private Animator buildInAnimator(View inView) {
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animations.createFadeIn(inView), animations.createRotateIn(inView), animations.createScaleDown(inView));
        return set;
    }
}
