/*
 * Drawable that paints a bitmap clipped to a circle inside its bounds, using a BitmapShader on an
 * anti-aliased paint. On each bounds change, updateShaderMatrix scales the bitmap to cover the
 * bounds and updateRadius sets the circle to half the shorter side minus margin. In border mode,
 * draw first fills a white circle at that radius and then draws the image circle borderInset
 * pixels smaller, leaving a white ring.
 */
package com.uc.vmlite.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * 作用: 圆形图片
 */
public class RoundedDrawable extends Drawable {

    /**
     * Set by updateRadius, and stays 0 until the first bounds change.
     */
    protected float radius;

    private boolean hasBorder = false;

    //圆形图片内边距
    private int borderInset = 0;

    protected final int margin;

    protected Bitmap bitmap;

    protected final BitmapShader shader;

    protected final Paint paint;

    //头像的边框画笔
    private Paint borderPaint;


    public RoundedDrawable(Bitmap bitmap, int margin) {
        this.margin = margin;

        this.bitmap = bitmap;
        // CLAMP repeats edge pixels beyond the bitmap, but after updateShaderMatrix the scaled
        // bitmap already covers the bounds.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(shader);
    }

    public RoundedDrawable(Bitmap bitmap) {
        this(bitmap, 0);
    }

    public RoundedDrawable(Bitmap bitmap, boolean isHasBorder, int inset) {
        this(bitmap);
        if (isHasBorder) {
            //init border paint
            this.hasBorder = true;
            this.borderInset = inset;
            borderPaint = new Paint();
            borderPaint.setAntiAlias(true);
            borderPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            // FILL_AND_STROKE with a 0.75 stroke makes the white disc slightly larger than radius.
            borderPaint.setStrokeWidth(0.75f);
            borderPaint.setColor(Color.WHITE);
        }
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Both steps read getBounds, so they must run after super has stored the new bounds.
        updateShaderMatrix();
        updateRadius();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect rect = getBounds();
        if(hasBorder) canvas.drawCircle(rect.width() / 2.0f, rect.height() / 2.0f, radius, borderPaint);
        canvas.drawCircle(rect.width() / 2.0f, rect.height() / 2.0f, radius - borderInset, paint);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the color filter reach only the image paint. The white border ignores them.
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        paint.setColorFilter(cf);
    }


    public void updateShaderMatrix() {
        Rect rect = getBounds();
        if (rect == null) return;
        Matrix matrix = new Matrix();
        float scaleW = (rect.width()) / (float) bitmap.getWidth();
        float scaleH = (rect.height()) / (float) bitmap.getHeight();
        // The larger factor wins so the bitmap covers both sides. No translation is added, so the
        // excess falls past the right or bottom edge. Example: 200x100 bounds and a 50x50 bitmap
        // give scaleW 4, scaleH 2 and scale 4, so the bitmap spans 200x200.
        float scale = scaleW > scaleH ? scaleW : scaleH;
        matrix.postScale(scale, scale);
        shader.setLocalMatrix(matrix);
    }


    public void updateRadius() {
        Rect rect = getBounds();
        // Example: bounds of 200x100 with margin 5 give 100/2 - 5 = 45.
        radius = (rect.width() < rect.height() ? rect.width() : rect.height()) / 2f - margin;
    }
}
