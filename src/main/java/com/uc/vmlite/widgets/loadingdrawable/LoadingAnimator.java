package com.uc.vmlite.widgets.loadingdrawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.animation.LinearInterpolator;

import com.c.a.j;
import com.uc.vmlite.utils.DensityUtils;

/**
 * Base for loading animations. Subclasses set size, height and duration in initSizes, advance
 * their state in update(fraction) and draw in drawContent.
 */
public abstract class LoadingAnimator {
   protected final Rect bounds = new Rect();
   private Drawable.Callback drawableCallback;
   protected long duration;
   protected float height;
   private boolean running;
   protected float size;
   private j valueAnimator;
   /**
    * Each tick casts the animated value to Float, hands it to update, then asks the owner to
    * redraw.
    */
   private final j.b updateListener = new j.b() {
      public void a(j animation) {
         LoadingAnimator.this.update(((Float)animation.g()).floatValue());
         LoadingAnimator.this.invalidateOwner();
      }
   };

   /**
    * initSizes is called from this constructor, before subclass field initializers run. Overrides
    * must not rely on subclass state, and duration must be set there because initAnimator reads it
    * next.
    */
   public LoadingAnimator(Context context) {
      this.initSizes(context);
      this.initAnimator();
   }

   /**
    * setCallback must have run before the first tick, or this call throws NullPointerException.
    */
   private void invalidateOwner() {
      this.drawableCallback.invalidateDrawable((Drawable)null);
   }

   protected void addAnimatorListener(com.c.a.a.a_2 listener) {
      this.valueAnimator.a(listener);
   }

   protected void drawContent(Canvas canvas) {
      this.drawInBounds(canvas, this.bounds);
   }

   /**
    * The default draws nothing, so subclasses override either this or drawContent.
    */
   @Deprecated
   protected void drawInBounds(Canvas canvas, Rect bounds) {
   }

   protected abstract void setAlpha(int alpha);

   void setCallback(Drawable.Callback callback) {
      this.drawableCallback = callback;
   }

   protected abstract void setColorFilter(ColorFilter filter);

   /**
    * The running flag makes repeated start calls no-ops, and reset clears frame state before the
    * animation begins.
    */
   void start() {
      if(!this.running) {
         this.running = true;
         this.reset();
         this.valueAnimator.a(this.updateListener);
         this.valueAnimator.a(-1);
         this.valueAnimator.a(this.duration);
         this.valueAnimator.a();
      }

   }

   void stop() {
      if(this.running) {
         this.running = false;
         this.valueAnimator.b(this.updateListener);
         this.valueAnimator.a(0);
         this.valueAnimator.a(0L);
         this.valueAnimator.c();
      }

   }

   /**
    * Reports the underlying animator's state rather than the running flag.
    */
   boolean isRunning() {
      return this.valueAnimator.h();
   }

   void setBounds(Rect bounds) {
      this.bounds.set(bounds);
   }

   protected abstract void reset();

   protected void initSizes(Context context) {
      // Default is a 56 dp square and a 1333 ms cycle.
      this.size = DensityUtils.dpToPx(context, 56.0F);
      this.height = DensityUtils.dpToPx(context, 56.0F);
      this.duration = 1333L;
   }

   protected void initAnimator() {
      this.valueAnimator = j.a(new float[]{0.0F, 1.0F});
      this.valueAnimator.a(-1);
      this.valueAnimator.b(1);
      this.valueAnimator.a(this.duration);
      this.valueAnimator.a(new LinearInterpolator());
      this.valueAnimator.a(this.updateListener);
   }

   protected abstract void update(float fraction);
}
