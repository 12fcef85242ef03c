/*
 * Plain View whose entire drawing is a ShapeMaskEffect built from the view's attributes; size
 * changes are forwarded so the effect can rebuild for the new size.
 */
package com.uc.vmlite.widgets.maskview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class MaskView extends View {
   private MaskEffect maskEffect;

   public MaskView(Context context) {
      this(context, (AttributeSet)null, 0);
   }

   public MaskView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public MaskView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.maskEffect = new ShapeMaskEffect();
      this.maskEffect.init(context, attrs, defStyle);
   }

   protected void onDraw(Canvas canvas) {
      // Unlike MaskImageView, nothing is drawn under the mask here.
      this.maskEffect.draw(canvas);
   }

   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      this.maskEffect.onSizeChanged(this.getResources(), w, h, oldw, oldh);
   }
}
