package com.uc.base.image;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Options subclass whose chainable calls return ImageRequestOptions. Each overridden base method
 * forwards to a typed apply* method, which calls the super version and casts the result.
 */
public final class ImageRequestOptions extends RequestOptions
    implements Cloneable
{

    public ImageRequestOptions()
    {
    }

    /**
     * Overrides must only forward, and the apply* methods must call super. Calling the override
     * from an apply* method would recurse until the stack overflows.
     */
    @Override
    public BaseRequestOptions sizeMultiplier(float multiplier)
    {
        return applySizeMultiplier(multiplier);
    }

    @Override
    public BaseRequestOptions a(int i)
    {
        return applyPlaceholderRes(i);
    }

    @Override
    public BaseRequestOptions override(int width, int height)
    {
        return applyOverrideSize(width, height);
    }

    @Override
    public BaseRequestOptions a(Drawable drawable)
    {
        return applyPlaceholder(drawable);
    }

    @Override
    public BaseRequestOptions a(com.bumptech.glide.i priority)
    {
        return applyPriority(priority);
    }

    @Override
    public BaseRequestOptions a(com.bumptech.glide.load.b.j diskCacheStrategy)
    {
        return applyDiskCacheStrategy(diskCacheStrategy);
    }

    @Override
    public BaseRequestOptions format(DecodeFormat decodeFormat)
    {
        return applyDecodeFormat(decodeFormat);
    }

    @Override
    public BaseRequestOptions a(com.bumptech.glide.load.d.a.j downsampleStrategy)
    {
        return applyDownsample(downsampleStrategy);
    }

    @Override
    public BaseRequestOptions a(com.bumptech.glide.load.g signature)
    {
        return applySignature(signature);
    }

    @Override
    public BaseRequestOptions a(com.bumptech.glide.load.i option, Object value)
    {
        return applyOption(option, value);
    }

    @Override
    public BaseRequestOptions a(com.bumptech.glide.load.m transformation)
    {
        return applyTransformation(transformation);
    }

    @Override
    public BaseRequestOptions decode(Class resourceClass)
    {
        return applyResourceClass(resourceClass);
    }

    @Override
    public BaseRequestOptions a(Class resourceClass, com.bumptech.glide.load.m transformation)
    {
        return applyClassTransformation(resourceClass, transformation);
    }

    /**
     * The two boolean overloads differ only by name. Swapping applyUseCache and applySkipCache
     * here would change behaviour without a compile error.
     */
    @Override
    public BaseRequestOptions a(boolean flag)
    {
        return applyUseCache(flag);
    }

    @Override
    public BaseRequestOptions b()
    {
        return cloneOptions();
    }

    @Override
    public BaseRequestOptions b(int i)
    {
        return applyErrorRes(i);
    }

    @Override
    public BaseRequestOptions b(Drawable drawable)
    {
        return applyError(drawable);
    }

    /**
     * ImageRequestManager also uses applyOptions to wrap plain RequestOptions into this type.
     */
    @Override
    public BaseRequestOptions b(BaseRequestOptions options)
    {
        return applyOptions(options);
    }

    @Override
    public BaseRequestOptions b(boolean flag)
    {
        return applySkipCache(flag);
    }

    /**
     * clone() goes through cloneOptions, so it yields the same type as b().
     */
    @Override
    public Object clone()
    {
        return cloneOptions();
    }

    @Override
    public BaseRequestOptions e()
    {
        return applyCenterCrop();
    }

    @Override
    public BaseRequestOptions f()
    {
        return applyFitCenter();
    }

    @Override
    public BaseRequestOptions g()
    {
        return applyCenterInside();
    }

    @Override
    public BaseRequestOptions h()
    {
        return applyCircleCrop();
    }

    @Override
    public BaseRequestOptions i()
    {
        return applyNoTransformation();
    }

    @Override
    public BaseRequestOptions j()
    {
        return applyOptionalCenterCrop();
    }

    @Override
    public BaseRequestOptions k()
    {
        return autoCloneOptions();
    }

    /**
     * Each cast below holds only while the super call returns an ImageRequestOptions. Any other
     * result throws ClassCastException at that point.
     */
    public ImageRequestOptions applySizeMultiplier(float multiplier)
    {
        return (ImageRequestOptions)super.sizeMultiplier(multiplier);
    }

    public ImageRequestOptions applyUseCache(boolean flag)
    {
        return (ImageRequestOptions)super.a(flag);
    }

    public ImageRequestOptions applyDiskCacheStrategy(com.bumptech.glide.load.b.j diskCacheStrategy)
    {
        return (ImageRequestOptions)super.a(diskCacheStrategy);
    }

    public ImageRequestOptions applyPriority(com.bumptech.glide.i priority)
    {
        return (ImageRequestOptions)super.a(priority);
    }

    public ImageRequestOptions applyPlaceholder(Drawable drawable)
    {
        return (ImageRequestOptions)super.a(drawable);
    }

    public ImageRequestOptions applyPlaceholderRes(int i)
    {
        return (ImageRequestOptions)super.a(i);
    }

    public ImageRequestOptions applyError(Drawable drawable)
    {
        return (ImageRequestOptions)super.b(drawable);
    }

    public ImageRequestOptions applyErrorRes(int i)
    {
        return (ImageRequestOptions)super.b(i);
    }

    public ImageRequestOptions applySkipCache(boolean flag)
    {
        return (ImageRequestOptions)super.b(flag);
    }

    public ImageRequestOptions applyOverrideSize(int width, int height)
    {
        return (ImageRequestOptions)super.override(width, height);
    }

    public ImageRequestOptions applySignature(com.bumptech.glide.load.g signature)
    {
        return (ImageRequestOptions)super.a(signature);
    }

    public ImageRequestOptions cloneOptions()
    {
        return (ImageRequestOptions)super.b();
    }

    /**
     * Y ties the value type to the option. The raw override taking Object passes values through
     * unchecked, so that link is not enforced on that path.
     */
    public <Y> ImageRequestOptions applyOption(com.bumptech.glide.load.i<Y> option, Y value)
    {
        return (ImageRequestOptions)super.a(option, value);
    }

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
        return (ImageRequestOptions)super.e();
    }

    public ImageRequestOptions applyDownsample(com.bumptech.glide.load.d.a.j downsampleStrategy)
    {
        return (ImageRequestOptions)super.a(downsampleStrategy);
    }

    public ImageRequestOptions applyFitCenter()
    {
        return (ImageRequestOptions)super.f();
    }

    public ImageRequestOptions applyCenterInside()
    {
        return (ImageRequestOptions)super.g();
    }

    public ImageRequestOptions applyCircleCrop()
    {
        return (ImageRequestOptions)super.h();
    }

    /**
     * Accepts only Bitmap transformations. Use applyClassTransformation to name the resource class
     * for other types.
     */
    public ImageRequestOptions applyTransformation(com.bumptech.glide.load.m<Bitmap> transformation)
    {
        return (ImageRequestOptions)super.a(transformation);
    }

    public <Y> ImageRequestOptions applyClassTransformation(Class<Y> resourceClass, com.bumptech.glide.load.m<Y> transformation)
    {
        return (ImageRequestOptions)super.a(resourceClass, transformation);
    }

    public ImageRequestOptions applyNoTransformation()
    {
        return (ImageRequestOptions)super.i();
    }

    public ImageRequestOptions applyOptions(BaseRequestOptions<?> options)
    {
        return (ImageRequestOptions)super.b(options);
    }

    public ImageRequestOptions applyOptionalCenterCrop()
    {
        return (ImageRequestOptions)super.j();
    }

    public ImageRequestOptions autoCloneOptions()
    {
        return (ImageRequestOptions)super.k();
    }
}
