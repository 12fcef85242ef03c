/*
 * Bitmap helpers for cropping, rounding chosen corners, scaling, saving as PNG and recycling.
 * Failures become fallback values rather than exceptions: crop gives null, roundCorners gives back
 * its source, and saveAsPng only prints. scaleBitmap and scaleDownBitmap recycle the input bitmap
 * once they have drawn a new one, so the caller must switch to the returned bitmap. recycleBitmaps
 * does that recycling and skips null or already-recycled entries.
 */
package com.uc.vmlite.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 作用: 图片处理工具类
 */

public class BitmapUtils {
    public static Bitmap crop(Bitmap data, int x, int y, int w, int h) {
        // No matrix and no filtering, so this is a plain copy of a sub-rectangle.
        return cropWithMatrix(data, x, y, w, h, null, false);
    }


    public static Bitmap cropWithMatrix(Bitmap data, int x, int y, int w, int h, Matrix m, boolean rZero) {
        if (data == null) return null;
        Bitmap result = null;
        try {
            // A zero or negative size skips creation. Any failure, including out-of-memory or a
            // rectangle outside the source, is caught. In all these cases the result is null.
            if (w > 0 && h > 0) result = Bitmap.createBitmap(data, x, y, w, h, m, rZero);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return result;
    }


    /**
     * corners is a bit mask: 1 top-left, 2 top-right, 4 bottom-left, 8 bottom-right, so 3 rounds
     * only the top two corners. radio is the corner radius in pixels.
     */
    public static Bitmap roundCorners(Bitmap source, int width, int height, int radio, int corners) {
        try {
            Bitmap dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas cs = new Canvas(dest);
            // Start fully transparent so pixels outside the path stay clear after the SRC_IN pass.
            cs.drawARGB(0, 0, 0, 0);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            Path p = new Path();
            // The outline starts at the top center and runs clockwise, replacing each selected
            // corner with a quarter arc.
            p.moveTo(width / 2, 0); // topcenter

            if ((corners & 2) != 0) { // topright
                p.lineTo(width - radio, 0);
                RectF oval = new RectF(width - radio * 2, 0, width, radio * 2);
                p.arcTo(oval, -90, 90);
            } else {
                p.lineTo(width, 0);
            }

            if ((corners & 8) != 0) { // rightbottom
                p.lineTo(width, height - radio);
                RectF oval = new RectF(width - radio * 2, height - radio * 2,
                        width, height);
                p.arcTo(oval, 0, 90);
            } else {
                p.lineTo(width, height);
            }

            if ((corners & 4) != 0) { // bottomleft
                p.lineTo(radio, height);
                RectF oval = new RectF(0, height - radio * 2, radio * 2, height);
                p.arcTo(oval, 90, 90);
            } else {
                p.lineTo(0, height);
            }

            if ((corners & 1) != 0) { // lefttop
                p.lineTo(0, radio * 2);
                RectF oval = new RectF(0, 0, radio * 2, radio * 2);
                p.arcTo(oval, 180, 90);
            } else {
                p.lineTo(0, 0);
            }

            p.close();
            cs.drawPath(p, paint);
            // SRC_IN keeps the source only where the path was painted, which produces the rounded
            // mask. The source is stretched to width by height.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            cs.drawBitmap(source,
                    new Rect(0, 0, source.getWidth(), source.getHeight()),
                    new Rect(0, 0, width, height), paint);
            return dest;
        } catch (OutOfMemoryError oom) {
            return source;
        } catch (Exception ug) {
            return source;
        }
    }

    public static void saveAsPng(Bitmap bitmap, String filePath) {
        if (bitmap == null) return;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(filePath);
            // PNG is lossless, so the quality of 100 is ignored. An unwritable path only prints
            // the exception.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    public static void recycleBitmaps(Bitmap... bitmaps) {
        for (Bitmap bitmap : bitmaps) {
            if (bitmap != null && !bitmap.isRecycled()) bitmap.recycle();
        }
    }


    public static Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        if (bitmap == null) return null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if ((w == 0) || (h == 0)) return null;
        // The same size returns the input itself, unrecycled. Every other successful path replaces
        // it.
        if (w == newWidth && h == newHeight) return bitmap;
        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        if (dest == null) return null;
        float scaleX = newWidth / (float) bitmap.getWidth();
        float scaleY = newHeight / (float) bitmap.getHeight();
        float pX = newWidth / 2f;
        float pY = newHeight / 2f;
        Matrix sMatrix = new Matrix();
        // Scaling about the destination center, with the source drawn centered on that point, maps
        // it exactly onto dest. Example: 100x50 to 200x200 gives scaleX 2 and scaleY 4. The source
        // is drawn at (50,75) and scaled out to span 0..200 on both axes.
        sMatrix.setScale(scaleX, scaleY, pX, pY);
        Canvas canvas = new Canvas(dest);
        canvas.setMatrix(sMatrix);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bitmap, pX - (bitmap.getWidth() >> 1), pY - (bitmap.getHeight() >> 1), paint);
        // The input is recycled here, so the caller must stop using the bitmap it passed in.
        recycleBitmaps(bitmap);
        return dest;
    }


    public static Bitmap scaleDownBitmap(Bitmap bitmap) {
        if (bitmap == null) return null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if ((w == 0) || (h == 0)) return null;
        Matrix scaleMatrix = new Matrix();
        // Example: 400x300 becomes 300x225.
        scaleMatrix.postScale(0.75f, 0.75f);
        Bitmap dst = Bitmap.createBitmap(bitmap, 0, 0, w, h, scaleMatrix, false);
        // Recycles the input, so only the returned bitmap remains usable.
        recycleBitmaps(bitmap);
        return dst;
    }
}
