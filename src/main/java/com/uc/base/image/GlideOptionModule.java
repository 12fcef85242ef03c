/*
 * Sets app-wide Glide defaults: every request prefers RGB_565 decoding, and the bitmap pool and
 * memory cache take the sizes MemorySizeCalculator derives for the device, each limited to
 * 0x500000 bytes. With manifest parsing off, Glide does not look for modules declared in the
 * manifest.
 */
package com.uc.base.image;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

public class GlideOptionModule extends AppGlideModule
{

    public GlideOptionModule()
    {
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder)
    {
        // Example: a calculated pool of 8,388,608 bytes is cut to 5,242,880, while 3,145,728 is
        // kept as it is.
        MemorySizeCalculator calculator = (new MemorySizeCalculator.Builder(context)).build();
        int bitmapPoolSize = calculator.getBitmapPoolSize();
        int memoryCacheSize = calculator.getMemoryCacheSize();
        // both caches are capped at 5 MB
        builder.setDefaultRequestOptions((new RequestOptions()).format(DecodeFormat.PREFER_RGB_565))
            .setBitmapPool(new LruBitmapPool(Math.min(bitmapPoolSize, 0x500000)))
            .setMemoryCache(new LruResourceCache(Math.min(memoryCacheSize, 0x500000)));
    }

    @Override
    public boolean isManifestParsingEnabled()
    {
        return false;
    }
}
