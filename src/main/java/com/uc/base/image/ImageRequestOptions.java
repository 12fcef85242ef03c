/*
 * RequestOptions subclass whose setters return ImageRequestOptions so chains keep this type. Each
 * override forwards to a public method with its own name, which calls the base setter and casts
 * the result. The casts rely on the base setters returning this object or a copy of it, and copies
 * made by the base clone keep this runtime class. ImageRequestManager.setRequestOptions builds an
 * instance through applyOptions whenever it is given plain RequestOptions.
 */
package com.uc.base.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Final, so no further subclass can change these overrides.
 */
public final class ImageRequestOptions extends RequestOptions
    implements Cloneable
{

    public ImageRequestOptions()
    {
    }

    /**
     * Same 0 to 1 range as on the request builder: 0.25 turns a 400x400 target into a 100x100
     * load.
     */
    @Override
    public ImageRequestOptions sizeMultiplier(float multiplier)
    {
        return applySizeMultiplier(multiplier);
    }

    @Override
    public ImageRequestOptions placeholder(int resourceId)
    {
        return applyPlaceholderRes(resourceId);
    }

    /**
     * Both sizes are in pixels and replace the target's measured size.
     */
    @Override
    public ImageRequestOptions override(int width, int height)
    {
        return applyOverrideSize(width, height);
    }

    @Override
    public ImageRequestOptions placeholder(Drawable drawable)
    {
        return applyPlaceholder(drawable);
    }

    @Override
    public ImageRequestOptions priority(Priority priority)
    {
        return applyPriority(priority);
    }

    @Override
    public ImageRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy)
    {
        return applyDiskCacheStrategy(diskCacheStrategy);
    }

    /**
     * Setting it here replaces the RGB_565 default from GlideOptionModule for requests these
     * options are applied to.
     */
    @Override
    public ImageRequestOptions format(DecodeFormat decodeFormat)
    {
        return applyDecodeFormat(decodeFormat);
    }

    @Override
    public ImageRequestOptions downsample(DownsampleStrategy downsampleStrategy)
    {
        return applyDownsample(downsampleStrategy);
    }

    @Override
    public ImageRequestOptions signature(Key signature)
    {
        return applySignature(signature);
    }

    @Override
    public <Y> ImageRequestOptions set(Option<Y> option, Y value)
    {
        return applyOption(option, value);
    }

    @Override
    public ImageRequestOptions transform(Transformation<Bitmap> transformation)
    {
        return applyTransformation(transformation);
    }

    @Override
    public ImageRequestOptions decode(Class<?> resourceClass)
    {
        return applyResourceClass(resourceClass);
    }

    @Override
    public <Y> ImageRequestOptions transform(Class<Y> resourceClass, Transformation<Y> transformation)
    {
        return applyClassTransformation(resourceClass, transformation);
    }

    /**
     * Goes to applyUseCache; with true, a load not found in a cache fails instead of reaching the
     * source.
     */
    @Override
    public ImageRequestOptions onlyRetrieveFromCache(boolean enabled)
    {
        return applyUseCache(enabled);
    }

    @Override
    public ImageRequestOptions error(int resourceId)
    {
        return applyErrorRes(resourceId);
    }

    @Override
    public ImageRequestOptions error(Drawable drawable)
    {
        return applyError(drawable);
    }

    /**
     * Fields set in the given options win over this object's; unset ones stay as they are.
     */
    @Override
    public ImageRequestOptions apply(BaseRequestOptions<?> options)
    {
        return applyOptions(options);
    }

    /**
     * Goes to applySkipCache; true keeps this load out of the memory cache for both reading and
     * writing.
     */
    @Override
    public ImageRequestOptions skipMemoryCache(boolean enabled)
    {
        return applySkipCache(enabled);
    }

    /**
     * clone() goes through cloneOptions, so it yields an ImageRequestOptions too.
     */
    @Override
    public ImageRequestOptions clone()
    {
        return cloneOptions();
    }

    @Override
    public ImageRequestOptions centerCrop()
    {
        return applyCenterCrop();
    }

    @Override
    public ImageRequestOptions fitCenter()
    {
        return applyFitCenter();
    }

    @Override
    public ImageRequestOptions centerInside()
    {
        return applyCenterInside();
    }

    @Override
    public ImageRequestOptions circleCrop()
    {
        return applyCircleCrop();
    }

    @Override
    public ImageRequestOptions dontTransform()
    {
        return applyNoTransformation();
    }

    /**
     * Unlike centerCrop, the optional form skips resource types that have no center-crop
     * transformation instead of failing.
     */
    @Override
    public ImageRequestOptions optionalCenterCrop()
    {
        return applyOptionalCenterCrop();
    }

    /**
     * After this, each setter first clones the options and changes the clone, so the shared
     * original is left as it is.
     */
    @Override
    public ImageRequestOptions autoClone()
    {
        return autoCloneOptions();
    }

    /**
     * Public typed setters; the overrides above route here, and callers may call them directly.
     */
    public ImageRequestOptions applySizeMultiplier(float multiplier)
    {
        return (ImageRequestOptions)super.sizeMultiplier(multiplier);
    }

    public ImageRequestOptions applyUseCache(boolean enabled)
    {
        return (ImageRequestOptions)super.onlyRetrieveFromCache(enabled);
    }

    public ImageRequestOptions applyDiskCacheStrategy(DiskCacheStrategy diskCacheStrategy)
    {
        return (ImageRequestOptions)super.diskCacheStrategy(diskCacheStrategy);
    }

    public ImageRequestOptions applyPriority(Priority priority)
    {
        return (ImageRequestOptions)super.priority(priority);
    }

    public ImageRequestOptions applyPlaceholder(Drawable drawable)
    {
        return (ImageRequestOptions)super.placeholder(drawable);
    }

    public ImageRequestOptions applyPlaceholderRes(int resourceId)
    {
        return (ImageRequestOptions)super.placeholder(resourceId);
    }

    public ImageRequestOptions applyError(Drawable drawable)
    {
        return (ImageRequestOptions)super.error(drawable);
    }

    public ImageRequestOptions applyErrorRes(int resourceId)
    {
        return (ImageRequestOptions)super.error(resourceId);
    }

    public ImageRequestOptions applySkipCache(boolean enabled)
    {
        return (ImageRequestOptions)super.skipMemoryCache(enabled);
    }

    public ImageRequestOptions applyOverrideSize(int width, int height)
    {
        return (ImageRequestOptions)super.override(width, height);
    }

    /**
     * The key joins the cache keys; a new signature makes earlier cached entries miss.
     */
    public ImageRequestOptions applySignature(Key signature)
    {
        return (ImageRequestOptions)super.signature(signature);
    }

    /**
     * Object.clone inside the base keeps the runtime class, so the cast succeeds.
     */
    public ImageRequestOptions cloneOptions()
    {
        return (ImageRequestOptions)super.clone();
    }

    /**
     * Y ties the value type to the option.
     */
    public <Y> ImageRequestOptions applyOption(Option<Y> option, Y value)
    {
        return (ImageRequestOptions)super.set(option, value);
    }

    /**
     * The class decoding must produce before any transcoding.
     */
    public ImageRequestOptions applyResourceClass(Class<?> resourceClass)
    {
        return (ImageRequestOptions)super.decode(resourceClass);
    }

    public ImageRequestOptions applyDecodeFormat(DecodeFormat decodeFormat)
    {
        return (ImageRequestOptions)super.format(decodeFormat);
    }

    public ImageRequestOptions applyCenterCrop()
    {
        return (ImageRequestOptions)super.centerCrop();
    }

    public ImageRequestOptions applyDownsample(DownsampleStrategy downsampleStrategy)
    {
        // Picks how a large source is reduced while decoding to fit the target size.
        return (ImageRequestOptions)super.downsample(downsampleStrategy);
    }

    public ImageRequestOptions applyFitCenter()
    {
        return (ImageRequestOptions)super.fitCenter();
    }

    public ImageRequestOptions applyCenterInside()
    {
        return (ImageRequestOptions)super.centerInside();
    }

    public ImageRequestOptions applyCircleCrop()
    {
        return (ImageRequestOptions)super.circleCrop();
    }

    /**
     * Takes a bitmap transformation such as GlideRoundImageTransformation for the whole request.
     */
    public ImageRequestOptions applyTransformation(Transformation<Bitmap> transformation)
    {
        return (ImageRequestOptions)super.transform(transformation);
    }

    /**
     * Only resources of resourceClass get this transformation.
     */
    public <Y> ImageRequestOptions applyClassTransformation(Class<Y> resourceClass, Transformation<Y> transformation)
    {
        return (ImageRequestOptions)super.transform(resourceClass, transformation);
    }

    /**
     * Clears transformations already set, such as one from centerCrop or circleCrop.
     */
    public ImageRequestOptions applyNoTransformation()
    {
        return (ImageRequestOptions)super.dontTransform();
    }

    /**
     * Used by ImageRequestManager.setRequestOptions on a new instance to copy plain RequestOptions
     * into this type.
     */
    public ImageRequestOptions applyOptions(BaseRequestOptions<?> options)
    {
        return (ImageRequestOptions)super.apply(options);
    }

    public ImageRequestOptions applyOptionalCenterCrop()
    {
        return (ImageRequestOptions)super.optionalCenterCrop();
    }

    public ImageRequestOptions autoCloneOptions()
    {
        return (ImageRequestOptions)super.autoClone();
    }
}
