/*
 * Base for loading renderers hosted by a LoadingDrawable. It owns a ValueAnimator that runs from 0
 * to 1 linearly and repeats forever; on each frame it passes the value to the subclass's update
 * and asks the host to redraw through the callback. The constructor calls initSizes and then
 * initAnimator, so subclasses must set duration in initSizes. start and stop toggle the running
 * flag and attach or detach the frame listener, and drawing goes through drawContent using the
 * bounds copied in by setBounds.
 */
package com.uc.vmlite.widgets.loadingdrawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.uc.vmlite.utils.DensityUtils;

public abstract class LoadingAnimator {
   protected final Rect bounds = new Rect();
   private Drawable.Callback drawableCallback;
   protected long duration;
   protected float height;
   private boolean running;
   protected float size;
   private ValueAnimator valueAnimator;
   private final ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
      public void onAnimationUpdate(ValueAnimator animation) {
         LoadingAnimator.this.update(((Float)animation.getAnimatedValue()).floatValue());
         LoadingAnimator.this.invalidateOwner();
      }
   };

   public LoadingAnimator(Context context) {
      this.initSizes(context);
      this.initAnimator();
   }

   /**
    * Passes null as the drawable; LoadingDrawable's callback ignores the argument and invalidates
    * itself.
    */
   private void invalidateOwner() {
      this.drawableCallback.invalidateDrawable((Drawable)null);
   }

   protected void addAnimatorListener(Animator.AnimatorListener listener) {
      this.valueAnimator.addListener(listener);
   }

   protected void drawContent(Canvas canvas) {
      this.drawInBounds(canvas, this.bounds);
   }

   @Deprecated
   protected void drawInBounds(Canvas canvas, Rect bounds) {
   }

   protected abstract void setAlpha(int alpha);

   void setCallback(Drawable.Callback callback) {
      this.drawableCallback = callback;
   }

   protected abstract void setColorFilter(ColorFilter filter);

   void start() {
      if(!this.running) {
         this.running = true;
         this.reset();
         // stop detaches the frame listener and zeroes the repeat count and duration, so all three
         // are restored here before starting.
         this.valueAnimator.addUpdateListener(this.updateListener);
         this.valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
         this.valueAnimator.setDuration(this.duration);
         this.valueAnimator.start();
      }

   }

   void stop() {
      if(this.running) {
         this.running = false;
         this.valueAnimator.removeUpdateListener(this.updateListener);
         // With no repeats, zero duration and the frame listener removed, end() finishes at once
         // without calling update again.
         this.valueAnimator.setRepeatCount(0);
         this.valueAnimator.setDuration(0L);
         this.valueAnimator.end();
      }

   }

   /**
    * Reports the animator's own state, not the running flag.
    */
   boolean isRunning() {
      return this.valueAnimator.isRunning();
   }

   void setBounds(Rect bounds) {
      this.bounds.set(bounds);
   }

   protected abstract void reset();

   protected void initSizes(Context context) {
      this.size = DensityUtils.dpToPx(context, 56.0F);
      this.height = DensityUtils.dpToPx(context, 56.0F);
      this.duration = 1333L;
   }

   protected void initAnimator() {
      this.valueAnimator = ValueAnimator.ofFloat(new float[]{0.0F, 1.0F});
      this.valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
      this.valueAnimator.setRepeatMode(ValueAnimator.RESTART);
      this.valueAnimator.setDuration(this.duration);
      this.valueAnimator.setInterpolator(new LinearInterpolator());
      this.valueAnimator.addUpdateListener(this.updateListener);
   }

   protected abstract void update(float fraction);
}
