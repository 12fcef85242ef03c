/*
 * Wraps a LoadingAnimator as a Drawable that views can show and start. Size, bounds, drawing,
 * alpha, color filter and start/stop calls are forwarded to the animator, and the animator's frame
 * updates come back through the private callback as invalidateSelf. A null animator is accepted;
 * the drawable then draws nothing, reports a 0x0 size and is never running.
 */
package com.uc.vmlite.widgets.loadingdrawable;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

public class LoadingDrawable extends Drawable implements Animatable {
   private final Callback callback = new Callback() {
      // LoadingAnimator passes null as the drawable, so the argument is ignored and this drawable
      // redraws itself.
      public void invalidateDrawable(Drawable drawable) {
         LoadingDrawable.this.invalidateSelf();
      }

      public void scheduleDrawable(Drawable drawable, Runnable runnable, long when) {
         LoadingDrawable.this.scheduleSelf(runnable, when);
      }

      public void unscheduleDrawable(Drawable drawable, Runnable runnable) {
         LoadingDrawable.this.unscheduleSelf(runnable);
      }
   };
   private final LoadingAnimator animator;

   public LoadingDrawable(LoadingAnimator animator) {
      this.animator = animator;
      if(this.animator != null) {
         this.animator.setCallback(this.callback);
      }

   }

   public void draw(Canvas canvas) {
      // Nothing is drawn until bounds have been set and are non-empty.
      if(this.animator != null && !this.getBounds().isEmpty()) {
         this.animator.drawContent(canvas);
      }

   }

   public int getIntrinsicHeight() {
      LoadingAnimator animator = this.animator;
      int height;
      if(animator != null) {
         // The animator's float size is truncated, so 56.7px reports 56.
         height = (int)animator.height;
      } else {
         height = 0;
      }

      return height;
   }

   public int getIntrinsicWidth() {
      LoadingAnimator animator = this.animator;
      int width;
      if(animator != null) {
         width = (int)animator.size;
      } else {
         width = 0;
      }

      return width;
   }

   public int getOpacity() {
      return PixelFormat.TRANSLUCENT;
   }

   public boolean isRunning() {
      LoadingAnimator animator = this.animator;
      boolean running;
      if(animator != null) {
         running = animator.isRunning();
      } else {
         running = false;
      }

      return running;
   }

   protected void onBoundsChange(Rect bounds) {
      super.onBoundsChange(bounds);
      if(this.animator != null) {
         // Keeps the animator's copy of the bounds in step, for renderers that draw through
         // drawInBounds.
         this.animator.setBounds(bounds);
      }

   }

   public void setAlpha(int alpha) {
      LoadingAnimator animator = this.animator;
      if(animator != null) {
         animator.setAlpha(alpha);
      }

   }

   public void setColorFilter(ColorFilter filter) {
      LoadingAnimator animator = this.animator;
      if(animator != null) {
         animator.setColorFilter(filter);
      }

   }

   /**
    * The animator ignores start while it is already running, so repeated calls do not restart the
    * cycle.
    */
   public void start() {
      LoadingAnimator animator = this.animator;
      if(animator != null) {
         animator.start();
      }

   }

   public void stop() {
      LoadingAnimator animator = this.animator;
      if(animator != null) {
         animator.stop();
      }

   }
}
