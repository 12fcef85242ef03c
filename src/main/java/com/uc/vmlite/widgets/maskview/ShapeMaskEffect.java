/*
 * Draws a mask in one of two modes chosen by mv_maskType. Type 0 fills a rounded rectangle of the
 * view's size with a solid color, and type 1 draws a drawable resource whose corners are rounded
 * by BitmapUtils. init reads the attributes and creates the paint, rects and path; onSizeChanged
 * records the size and, for type 1, prepares the bitmap; draw then renders whichever mode applies.
 * Decoded resources are shared across instances through a static map of weak references keyed by
 * resource id.
 */
package com.uc.vmlite.widgets.maskview;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.uc.vmlite.R;
import com.uc.vmlite.utils.BitmapUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ShapeMaskEffect implements MaskEffect {
   /**
    * Weakly held, so a bitmap can be collected once nothing else holds it; its cleared entry stays
    * until a later decode overwrites it.
    */
   private static Map<String, WeakReference<Bitmap>> bitmapCache = new HashMap<>();
   /**
    * The default of 100 leaves the paint alpha alone; values in [0, 100) are multiplied by 255, so
    * 0.5 gives (int)127.5 = 127.
    */
   private float alpha = 100.0F;
   private float bottomLeftRadius;
   private float bottomRightRadius;
   private int color = Integer.MIN_VALUE;
   private Bitmap maskBitmap;
   private int maskResId;
   private int maskType;
   private float radius;
   private Bitmap scaledBitmap;
   private Rect srcRect;
   private RectF dstRect;
   private Paint paint;
   private Path path;
   private float topLeftRadius;
   private float topRightRadius;
   private int width;
   private int height;

   public void init(Context context, AttributeSet attrs, int defStyle) {
      try {
         TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaskView);
         if(typedArray != null) {
            this.topLeftRadius = (float)typedArray.getDimensionPixelSize(R.styleable.MaskView_mv_topLeftRadius, 0);
            this.bottomLeftRadius = (float)typedArray.getDimensionPixelSize(R.styleable.MaskView_mv_bottomLeftRadius, 0);
            this.topRightRadius = (float)typedArray.getDimensionPixelSize(R.styleable.MaskView_mv_topRightRadius, 0);
            this.bottomRightRadius = (float)typedArray.getDimensionPixelSize(R.styleable.MaskView_mv_bottomRightRadius, 0);
            // mv_radius, when present, overrides all four per-corner radii; radius itself is set
            // only here and is the value the bitmap mode uses.
            if(typedArray.hasValue(R.styleable.MaskView_mv_radius)) {
               this.radius = (float)typedArray.getDimensionPixelSize(R.styleable.MaskView_mv_radius, 0);
               this.topLeftRadius = this.radius;
               this.bottomLeftRadius = this.radius;
               this.topRightRadius = this.radius;
               this.bottomRightRadius = this.radius;
            }

            // Type 0 reads only the color and any other type reads only the resource id, so a
            // color given with a resource mask is ignored.
            this.maskType = typedArray.getInt(R.styleable.MaskView_mv_maskType, 0);
            if(this.maskType == 0) {
               this.color = typedArray.getColor(R.styleable.MaskView_mv_color, this.color);
            } else {
               this.maskResId = typedArray.getResourceId(R.styleable.MaskView_mv_maskRes, 0);
            }

            this.alpha = typedArray.getFloat(R.styleable.MaskView_mv_alpha, this.alpha);
            typedArray.recycle();
         }
      } catch (Exception ignored) {
         ;
      }

      // The paint, rects and path are created outside the try, so they exist even when reading
      // attributes throws and the defaults remain.
      this.paint = new Paint();
      this.paint.setAntiAlias(true);
      if(this.alpha < 100.0F && this.alpha >= 0.0F) {
         this.paint.setAlpha((int)(this.alpha * 255.0F));
      }

      this.srcRect = new Rect();
      this.dstRect = new RectF();
      this.path = new Path();
   }

   public void onSizeChanged(Resources resources, int w, int h, int oldw, int oldh) {
      // An unchanged size returns at once; width and height are stored before the bitmap work, so
      // a failed decode is not retried until the size changes.
      if(this.width != w || this.height != h) {
         this.width = w;
         this.height = h;
         if(this.maskType == 1 && this.maskResId != 0) {
            String key;
            try {
               WeakReference<Bitmap> reference;
               // The source bitmap is resolved once per instance: first from the shared cache,
               // then by decoding when the entry is missing, cleared or recycled.
               if(this.maskBitmap == null) {
                  key = String.valueOf(this.maskResId);
                  reference = bitmapCache.get(key);
                  if(reference != null) {
                     this.maskBitmap = reference.get();
                  }

                  if(this.maskBitmap == null || this.maskBitmap.isRecycled()) {
                     try {
                        this.maskBitmap = BitmapFactory.decodeResource(resources, this.maskResId);
                        reference = new WeakReference<>(this.maskBitmap);
                        bitmapCache.put(key, reference);
                     } catch (OutOfMemoryError ignored) {
                        ;
                     }
                  }
               }

               if(this.maskBitmap != null) {
                  // The rounded copy is drawn from its full extent into a (0, 0, w, h)
                  // destination, so it is stretched to the view whatever size roundCorners
                  // returns.
                  Bitmap bitmap = BitmapUtils.roundCorners(this.maskBitmap, w, h, (int)this.radius, 15);
                  this.srcRect.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
                  this.dstRect.set(0.0F, 0.0F, (float)w, (float)h);
                  // The previous rounded copy is recycled before it is replaced; maskBitmap, which
                  // may be shared through the cache, is not touched.
                  if(this.scaledBitmap != null && !this.scaledBitmap.isRecycled()) {
                     try {
                        this.scaledBitmap.recycle();
                        this.scaledBitmap = null;
                     } catch (Exception ignored) {
                        ;
                     }
                  }

                  this.scaledBitmap = bitmap;
               } else {
                  this.scaledBitmap = null;
               }
            } catch (Exception ignored) {
               ;
            }

         }
      }
   }

   public void draw(Canvas canvas) {
      if(this.maskType == 1) {
         if(this.scaledBitmap != null && !this.scaledBitmap.isRecycled()) {
            canvas.drawBitmap(this.scaledBitmap, this.srcRect, this.dstRect, this.paint);
         }
      } else if(this.color != 0) {
         this.paint.setColor(this.color);
         // setColor also replaces the paint's alpha with the color's own, so the mv_alpha value
         // has to be applied again after it.
         if(this.alpha < 100.0F && this.alpha >= 0.0F) {
            this.paint.setAlpha((int)(this.alpha * 255.0F));
         }
         this.path.reset();
         // The outline starts at the top centre and runs clockwise through each corner, and a
         // corner with radius 0 becomes a right angle. For example, width 100, height 60 and
         // radius 10 give moveTo(50,0), lineTo(90,0), an arc in (80,0,100,20) ending at (100,10),
         // then lineTo(100,50), and so on.
         this.path.moveTo((float)(this.width / 2), 0.0F);
         if(this.topRightRadius > 0.0F) {
            this.path.lineTo((float)this.width - this.topRightRadius, 0.0F);
            RectF topRightArc = new RectF((float)this.width - this.topRightRadius * 2.0F, 0.0F, (float)this.width, this.topRightRadius * 2.0F);
            this.path.arcTo(topRightArc, -90.0F, 90.0F);
         } else {
            this.path.lineTo((float)this.width, 0.0F);
         }

         RectF rectF;
         if(this.bottomRightRadius > 0.0F) {
            this.path.lineTo((float)this.width, (float)this.height - this.bottomRightRadius);
            rectF = new RectF((float)this.width - this.bottomRightRadius * 2.0F, (float)this.height - this.bottomRightRadius * 2.0F, (float)this.width, (float)this.height);
            this.path.arcTo(rectF, 0.0F, 90.0F);
         } else {
            this.path.lineTo((float)this.width, (float)this.height);
         }

         if(this.bottomLeftRadius > 0.0F) {
            this.path.lineTo(this.bottomLeftRadius, (float)this.height);
            rectF = new RectF(0.0F, (float)this.height - this.bottomLeftRadius * 2.0F, this.bottomLeftRadius * 2.0F, (float)this.height);
            this.path.arcTo(rectF, 90.0F, 90.0F);
         } else {
            this.path.lineTo(0.0F, (float)this.height);
         }

         if(this.topLeftRadius > 0.0F) {
            // This line stops at twice the radius; arcTo then adds a straight segment up to the
            // arc start at (0, radius), so the left edge still meets the corner.
            this.path.lineTo(0.0F, this.topLeftRadius * 2.0F);
            rectF = new RectF(0.0F, 0.0F, this.topLeftRadius * 2.0F, this.topLeftRadius * 2.0F);
            this.path.arcTo(rectF, 180.0F, 90.0F);
         } else {
            this.path.lineTo(0.0F, 0.0F);
         }

         this.path.close();
         canvas.drawPath(this.path, this.paint);
      }

   }
}
