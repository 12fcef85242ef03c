/*
 * ImageView that paints a ShapeMaskEffect over its image, forwarding construction attributes and
 * size changes to the effect.
 */
package com.uc.vmlite.widgets.maskview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

public class MaskImageView extends ImageView {
   private MaskEffect maskEffect;

   public MaskImageView(Context context) {
      this(context, (AttributeSet)null);
   }

   public MaskImageView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
   }

   public MaskImageView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.maskEffect = new ShapeMaskEffect();
      this.maskEffect.init(context, attrs, defStyle);
   }

   protected void onDraw(Canvas canvas) {
      // The image is drawn first so the mask lands on top of it.
      super.onDraw(canvas);
      this.maskEffect.draw(canvas);
   }

   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      // The effect needs the new size to build its bitmap or outline.
      this.maskEffect.onSizeChanged(this.getResources(), w, h, oldw, oldh);
   }
}
