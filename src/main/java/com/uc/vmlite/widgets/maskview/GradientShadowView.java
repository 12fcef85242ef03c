/*
 * Fills the whole view with a vertical linear gradient from startColor at the top to endColor at
 * the bottom, with the colors read from gsv_startColor and gsv_endColor when the view is inflated
 * from XML. The shader is rebuilt in onSizeChanged because its end point depends on the height,
 * and onDraw just paints a full rectangle with it.
 */
package com.uc.vmlite.widgets.maskview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.uc.vmlite.R;

public class GradientShadowView extends View {
   private int endColor;
   private Paint paint;
   private int startColor;

   public GradientShadowView(Context context) {
      super(context);
      // Integer.MIN_VALUE is 0x80000000, which as a color is black at alpha 128; the end color 0
      // is fully transparent.
      this.startColor = Integer.MIN_VALUE;
      this.endColor = 0;
      this.paint = new Paint();
   }

   public GradientShadowView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.startColor = Integer.MIN_VALUE;
      this.endColor = 0;
      this.paint = new Paint();
      this.readAttributes(attrs);
   }

   public GradientShadowView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
      this.startColor = Integer.MIN_VALUE;
      this.endColor = 0;
      this.paint = new Paint();
      this.readAttributes(attrs);
   }

   private void readAttributes(AttributeSet attrs) {
      TypedArray typedArray = this.getContext().obtainStyledAttributes(attrs, R.styleable.GradientShadowView);
      this.startColor = typedArray.getColor(R.styleable.GradientShadowView_gsv_startColor, Integer.MIN_VALUE);
      this.endColor = typedArray.getColor(R.styleable.GradientShadowView_gsv_endColor, 0);
      typedArray.recycle();
   }

   protected void onDraw(Canvas canvas) {
      canvas.drawRect(0.0F, 0.0F, (float)this.getWidth(), (float)this.getHeight(), this.paint);
   }

   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      // CLAMP keeps the edge colors outside the 0-to-height range; getHeight already equals h at
      // this point.
      LinearGradient gradient = new LinearGradient(0.0F, 0.0F, 0.0F, (float)this.getHeight(), this.startColor, this.endColor, Shader.TileMode.CLAMP);
      this.paint.setShader(gradient);
   }
}
