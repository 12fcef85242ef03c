/*
 * Draws a 32dp loading badge: a filled red circle with a round-capped white ring inside it whose
 * length changes over time. The base class's repeating 0-to-1 animation calls update on every
 * frame, which turns elapsed time into sweepAngle, and drawContent draws the ring from that value.
 * Sizes are set in initView because the base constructor has already called initSizes and built
 * the animator by then.
 */
package com.uc.vmlite.widgets.loadingdrawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.uc.vmlite.R;
import com.uc.vmlite.utils.DensityUtils;
import com.uc.vmlite.widgets.interpolator.ProgressInterpolator;
import com.uc.vmlite.widgets.interpolator.StartInterpolator;
import com.uc.vmlite.widgets.interpolator.SweepInterpolator;

public class ArcProgressAnimator extends LoadingAnimator {
   private boolean animating;
   /**
    * Field initializers run only after super() returns, so this listener exists by the time
    * initView registers it on the base animator.
    */
   private final Animator.AnimatorListener animatorListener = new AnimatorListenerAdapter() {
      public void onAnimationStart(Animator animation) {
         super.onAnimationStart(animation);
         ArcProgressAnimator.this.sweepAngle = 0;
         ArcProgressAnimator.this.animating = false;
      }

      public void onAnimationRepeat(Animator animation) {
         super.onAnimationRepeat(animation);
      }
   };
   private Context context;
   private RectF arcBounds;
   private RectF circleBounds;
   private final Paint redPaint;
   private int strokeWidth;
   private final ProgressInterpolator sweepInterpolator;
   private int sweepAngle;
   private final ProgressInterpolator startInterpolator;
   private final Paint whitePaint;

   public ArcProgressAnimator(Context context) {
      super(context);
      this.startInterpolator = new StartInterpolator();
      this.sweepInterpolator = new SweepInterpolator();
      this.whitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      this.redPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      this.circleBounds = new RectF();
      this.arcBounds = new RectF();
      this.initView(context);
   }

   private void initView(Context context) {
      this.context = context;
      this.size = (float)DensityUtils.dpToPx(context, 32.0F);
      this.strokeWidth = DensityUtils.dpToPx(context, 2.0F);
      this.height = this.size;
      int inset = DensityUtils.dpToPx(context, 3.0F);
      this.arcBounds.set((float)(inset + this.strokeWidth), (float)(inset + this.strokeWidth), this.size - (float)inset - (float)this.strokeWidth, this.height - (float)inset - (float)this.strokeWidth);
      this.whitePaint.setColor(context.getResources().getColor(R.color.white));
      this.whitePaint.setStyle(Paint.Style.STROKE);
      this.whitePaint.setStrokeCap(Paint.Cap.ROUND);
      this.whitePaint.setStrokeWidth((float)inset);
      this.animating = false;
      this.redPaint.setColor(this.context.getResources().getColor(R.color.app_red));
      this.redPaint.setStyle(Paint.Style.FILL);
      this.addAnimatorListener(this.animatorListener);
   }

   protected void drawContent(Canvas canvas) {
      canvas.drawCircle(this.size / 2.0F, this.size / 2.0F, this.size / 2.0F, this.redPaint);
      int saveCount = canvas.save();
      // The arc starts at 12 o'clock and its drawn sweep is sweepAngle minus 360. A value of 0
      // gives -360, a full ring traced counterclockwise; 360 gives nothing; 720 gives a full
      // clockwise ring. So the ring shrinks away during the first half of a cycle and grows back
      // in the second.
      canvas.drawArc(this.arcBounds, -90.0F, (float)(this.sweepAngle - 360), false, this.whitePaint);
      canvas.restoreToCount(saveCount);
   }

   protected void initSizes(Context context) {
      // Only the duration can be set here; the base constructor calls this and then passes 825ms
      // to initAnimator.
      this.duration = 825L;
   }

   protected void reset() {
      this.sweepAngle = 0;
      this.animating = false;
   }

   protected void setAlpha(int alpha) {
   }

   protected void setColorFilter(ColorFilter filter) {
   }

   // The angle runs from 0 to 360 in the first half and from 360 to 720 in the second.
   protected void update(float fraction) {
      float elapsed = (float)this.duration * fraction;
      if(elapsed < 660.0F) {
         float sweep;
         float base;
         if(elapsed <= 330.0F) {
            sweep = this.sweepInterpolator.getInterpolation(elapsed * 1.0F / 330.0F) * 660.0F;
            base = 0.0F;
         } else {
            sweep = this.sweepInterpolator.getInterpolation((elapsed - 330.0F) * 1.0F / 330.0F) * 660.0F;
            base = 360.0F;
         }

         // The 660 factors cancel, so sweepAngle is base plus the interpolated value times 360,
         // truncated. For example, fraction 0.6 gives elapsed 495ms and second-phase progress 0.5,
         // and an interpolated 0.5 then yields 540.
         this.sweepAngle = (int)(base + sweep * 1.0F * 360.0F / 660.0F);
      } else {
         // From 660ms on (fraction 0.8 or more) the ring is held full until the cycle restarts.
         this.sweepAngle = 720;
      }

   }
}
