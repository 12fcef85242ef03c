package com.bumptech.glide.integration.webp.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;
import com.bumptech.glide.load.resource.drawable.DrawableResource;

/**
 * Stand-in for the animated WebP drawable of Glide's WebP integration, which no registry serves for
 * Glide 4.9. The frames are what Android decodes: an animated drawable from ImageDecoder (API 28+),
 * else the first frame. A frame transformation, when set, is applied to each frame as it is drawn.
 */
public class WebpDrawable extends Drawable implements Animatable, Drawable.Callback {

    private final Drawable frames;
    private final Context context;
    private final Transformation<Bitmap> frameTransformation;
    private final int width;
    private final int height;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private Bitmap frame;
    private Canvas frameCanvas;

    public WebpDrawable(Drawable frames) {
        this(frames, null, null, frames.getIntrinsicWidth(), frames.getIntrinsicHeight());
    }

    WebpDrawable(Drawable frames, Context context, Transformation<Bitmap> frameTransformation, int width, int height) {
        this.frames = frames;
        this.context = context;
        this.frameTransformation = frameTransformation;
        this.width = width > 0 ? width : frames.getIntrinsicWidth();
        this.height = height > 0 ? height : frames.getIntrinsicHeight();
        frames.setCallback(this);
    }

    Drawable getFrames() {
        return frames;
    }

    @Override
    public void draw(Canvas canvas) {
        if (frameTransformation == null || frames.getIntrinsicWidth() <= 0 || frames.getIntrinsicHeight() <= 0) {
            frames.setBounds(getBounds());
            frames.draw(canvas);
            return;
        }
        if (frame == null) {
            frame = Bitmap.createBitmap(frames.getIntrinsicWidth(), frames.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
            frameCanvas = new Canvas(frame);
            frames.setBounds(0, 0, frame.getWidth(), frame.getHeight());
        }
        frame.eraseColor(Color.TRANSPARENT);
        frames.draw(frameCanvas);
        // The transformation runs on every draw and makes a new bitmap each time, where the
        // library's drawable transforms each frame once as its frame loader fetches it.
        Resource<Bitmap> transformed = frameTransformation.transform(context,
                BitmapResource.obtain(frame, Glide.get(context).getBitmapPool()), width, height);
        canvas.drawBitmap(transformed.get(), null, getBounds(), paint);
        if (transformed.get() != frame) {
            transformed.recycle();
        }
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        frames.setAlpha(alpha);
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        frames.setColorFilter(colorFilter);
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void start() {
        if (frames instanceof Animatable) {
            ((Animatable) frames).start();
        }
    }

    @Override
    public void stop() {
        if (frames instanceof Animatable) {
            ((Animatable) frames).stop();
        }
    }

    @Override
    public boolean isRunning() {
        return frames instanceof Animatable && ((Animatable) frames).isRunning();
    }

    @Override
    public void invalidateDrawable(Drawable who) {
        invalidateSelf();
    }

    @Override
    public void scheduleDrawable(Drawable who, Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void unscheduleDrawable(Drawable who, Runnable what) {
        unscheduleSelf(what);
    }

    /**
     * The resource that Glide holds for a decoded or transformed WebpDrawable.
     */
    public static class WebpResource extends DrawableResource<WebpDrawable> {

        public WebpResource(WebpDrawable drawable) {
            super(drawable);
        }

        @Override
        public Class<WebpDrawable> getResourceClass() {
            return WebpDrawable.class;
        }

        @Override
        public int getSize() {
            // Counts one ARGB frame at the intrinsic size whatever the frame count, where the
            // library's resource reports the memory its frame loader holds.
            return Math.max(1, drawable.getIntrinsicWidth() * drawable.getIntrinsicHeight() * 4);
        }

        @Override
        public void recycle() {
            // Only stops the animation and keeps the cached frame bitmap, where the library's
            // resource also recycles the drawable and frees its frame bitmaps.
            drawable.stop();
        }
    }
}
