/*
 * Loads remote images through the shared image loader and reshapes bitmaps for display. loadBitmap
 * turns the loader's listener events into a single DataCallback call that carries a bitmap or
 * null. centerCropRounded crops a source to the aspect ratio of the target size and scales it down
 * only when it is larger than the target. Below Android O it also paints the result through a
 * shader into a copy with rounded corners. Any exception yields null.
 */
package com.uc.base.misc;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.uc.vmlite.utils.BitmapUtils;
import com.uc.vmlite.utils.ImageLoaderManager;

public class BitmapLoader {


    /**
     * The callback gets the bitmap on success or null on failure or cancel.
     */
    public static void loadBitmap(String url, DataCallback<Bitmap> callback) {
        // A null callback is allowed: each listener method checks it before calling, so the load
        // still runs but its result is dropped.
        ImageLoaderManager.getInstance().loadImageDirect(url, ImageLoaderManager.createArgbOptions(), new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (callback != null) {
                    callback.onGetData(null);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                if (callback != null) {
                    callback.onGetData(bitmap);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                // A load that the image loader stops reaches the caller as a failed one.
                if (callback != null) {
                    callback.onGetData(null);
                }
            }
        });
    }

    /**
     * Returns null for a null or recycled source. Example, 400x300 into 100x100: the ratio is 1
     * and the source is wider, so hShift = 50 crops the middle 300x300. Since 300 > 100, it is
     * then scaled by 1/3 to 100x100.
     */
    public static Bitmap centerCropRounded(Bitmap source, float dstWidth, float dstHeight, float radius, boolean recycleOld) {

        if (source != null && !source.isRecycled()) {

            try {
                float srcWidth = (float)source.getWidth();
                float srcHeight = (float)source.getHeight();

                float ratio = dstWidth / dstHeight;

                Bitmap cropped;
                float scale;

                Bitmap scaled;

                // A source narrower than the target ratio is trimmed top and bottom. For 300x600
                // into 200x100 the ratio is 2, so vShift = (600 - 150) / 2 = 225, which leaves
                // 300x150. That is then scaled by 2/3 to 200x100.
                if(srcWidth / srcHeight < ratio) {
                    int vShift = (int)((srcHeight - srcWidth / ratio)/ 2);
                     cropped = BitmapUtils.crop(source, 0, vShift, (int) srcWidth, (int) srcHeight - (vShift * 2));

                    if(srcWidth > dstWidth) {
                        Matrix matrix = new Matrix();
                        scale = dstWidth / srcWidth;
                        matrix.postScale(scale, scale);
                        scaled = BitmapUtils.cropWithMatrix(cropped, 0, 0, cropped.getWidth(), cropped.getHeight(), matrix, true);

                        // Only the scaled copy is used from here on, so the crop is recycled.
                        cropped.recycle();
                    } else {
                        // Without scaling, the result stays at source size, so the radius is
                        // converted into source pixels: radius 10 for a 200-wide target on a
                        // 100-wide source becomes 5.
                        float scaledRadius = radius / (dstWidth / srcWidth);
                        scaled = cropped;
                        radius = scaledRadius;
                    }
                } else {
                    int hShift = (int)((srcWidth - (ratio * srcHeight)) / 2);
                    scaled = BitmapUtils.crop(source, hShift, 0, (int)srcWidth - (hShift * 2), (int)srcHeight);

                    if(srcHeight > dstHeight) {
                        Matrix matrix = new Matrix();
                        scale = dstHeight / srcHeight;
                        matrix.postScale(scale, scale);

                         cropped = BitmapUtils.cropWithMatrix(scaled, 0, 0, scaled.getWidth(), scaled.getHeight(), matrix, true);
                        scaled.recycle();

                        scaled = cropped;
                    } else {
                        radius /= dstHeight / srcHeight;
                    }
                }

                if(scaled != null && !scaled.isRecycled()) {
                    // Rounding happens only for a positive radius on devices below Android O;
                    // otherwise the cropped, scaled bitmap is returned with square corners.
                    if (radius > 0 && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                        cropped = Bitmap.createBitmap(scaled.getWidth(), scaled.getHeight(), scaled.getConfig());
                        Canvas canvas = new Canvas(cropped);
                        Paint paint = new Paint();
                        BitmapShader shader = new BitmapShader(scaled, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                        paint.setShader(shader);
                        paint.setAntiAlias(true);
                        RectF rect = new RectF(0.0F, 0.0F, (float) cropped.getWidth(), (float) cropped.getHeight());
                        // The CLAMP shader maps the scaled bitmap into the rounded rectangle, so
                        // only the area inside the corners is painted on the new bitmap.
                        canvas.drawRoundRect(rect, radius, radius, paint);
                        scaled = cropped;
                        // recycleOld matters only in this rounding branch; in every other case the
                        // source is left for the caller.
                        if (recycleOld) {
                            source.recycle();
                        }
                    }

                    return scaled;
                }

                return null;
            } catch (Exception e) {
                return null;
            }
        } else {

            return null;
        }
    }

    public interface DataCallback<T> {
        void onGetData(T data);
    }
}
