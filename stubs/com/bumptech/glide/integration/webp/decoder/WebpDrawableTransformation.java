package com.bumptech.glide.integration.webp.decoder;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;

import java.security.MessageDigest;

/**
 * Stand-in for Glide's WebP integration (none is served for Glide 4.9): applies a Bitmap transformation
 * to every frame of a WebpDrawable, at the size that Glide asks for.
 */
public class WebpDrawableTransformation implements Transformation<WebpDrawable> {

    private final Transformation<Bitmap> wrapped;

    public WebpDrawableTransformation(Transformation<Bitmap> wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public Resource<WebpDrawable> transform(Context context, Resource<WebpDrawable> resource, int outWidth, int outHeight) {
        WebpDrawable transformed = new WebpDrawable(resource.get().getFrames(), context.getApplicationContext(),
                wrapped, outWidth, outHeight);
        return new WebpDrawable.WebpResource(transformed);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        wrapped.updateDiskCacheKey(messageDigest);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof WebpDrawableTransformation && wrapped.equals(((WebpDrawableTransformation) o).wrapped);
    }

    @Override
    public int hashCode() {
        return wrapped.hashCode();
    }
}
