/*
 * Glide bitmap transformation that cuts the centered square of a bitmap into a circle and can
 * stroke a ring around its edge. The constructor builds the border paint once and every transform
 * reuses it. The requested output size is ignored, so the result is as large as the input's
 * shorter side, and two instances are equal when border width and color match.
 */
package com.uc.base.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class GlideRoundImageTransformation extends BitmapTransformation
{

    private int borderColor;
    private float borderWidth;
    private Paint borderPaint;

    /**
     * borderWidth is in pixels. A width of 0 draws no border.
     */
    GlideRoundImageTransformation(int borderWidth, int borderColor)
    {
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
        borderPaint = new Paint();
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(android.graphics.Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setDither(true);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap bitmap, int outWidth, int outHeight)
    {
        return cropToCircle(pool, bitmap);
    }

    // crops the centered square of the bitmap into a circle and draws the border when it has a width
    private Bitmap cropToCircle(BitmapPool pool, Bitmap bitmap)
    {
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Example: a 300x200 bitmap gives size 200 and a crop starting at x 50, y 0.
        bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
        // ARGB_8888 keeps an alpha channel, so the corners outside the circle can stay
        // transparent.
        Bitmap result = pool.get(size, size, android.graphics.Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        // The cropped bitmap matches the canvas size, so the shader paints its pixels unscaled
        // inside the circle.
        paint.setShader(new BitmapShader(bitmap, android.graphics.Shader.TileMode.CLAMP, android.graphics.Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float radius = (float)size / 2.0F;
        canvas.drawCircle(radius, radius, radius, paint);
        // A stroke is centered on its path, so the radius shrinks by half the width: size 100 with
        // width 4 gives radius 48 and a ring from 46 to 50, inside the edge.
        if(borderWidth != 0.0F)
            canvas.drawCircle(radius, radius, radius - borderWidth / 2.0F, borderPaint);
        return result;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messagedigest)
    {
    }

    @Override
    public boolean equals(Object obj)
    {
        boolean flag = false;
        if(obj instanceof GlideRoundImageTransformation)
        {
            obj = (GlideRoundImageTransformation)obj;
            flag = false;
            if(borderWidth == ((GlideRoundImageTransformation) (obj)).borderWidth)
            {
                flag = false;
                if(borderColor == ((GlideRoundImageTransformation) (obj)).borderColor)
                    flag = true;
            }
        }
        return flag;
    }

    @Override
    public int hashCode()
    {
        return "com.uc.base.image.GlideRoundImageTransformation".hashCode();
    }
}
