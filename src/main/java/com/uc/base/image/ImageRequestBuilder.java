package com.uc.base.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.BaseRequestOptions;

/**
 * RequestBuilder subclass that keeps its own type through chaining. Each base override forwards to
 * a typed method that calls super and casts back to ImageRequestBuilder.
 */
public class ImageRequestBuilder<TranscodeType> extends RequestBuilder
    implements Cloneable
{

    /**
     * Package-private, so builders are created only inside this package, e.g. by
     * ImageRequestManager.asType.
     */
    ImageRequestBuilder(Glide glide, RequestManager requestManager, Class resourceClass, Context context)
    {
        super(glide, requestManager, resourceClass, context);
    }

    /**
     * Overrides must stay thin forwards to methods that call super. Routing an apply or load
     * method back through its override would recurse without end.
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
     * The boolean overloads a and b map to applyTransitionEnabled and applyOnlyRetrieveFromCache.
     * ImageRequestOptions maps the same signatures to other names, so don't copy the pairing
     * between the two files.
     */
    @Override
    public BaseRequestOptions a(boolean flag)
    {
        return applyTransitionEnabled(flag);
    }

    /**
     * a(), b() and clone() all lead to cloneBuilder, i.e. super.a(). b() returns the result typed
     * only as BaseRequestOptions.
     */
    @Override
    public RequestBuilder a()
    {
        return cloneBuilder();
    }

    @Override
    public RequestBuilder load(Bitmap bitmap)
    {
        return loadBitmap(bitmap);
    }

    /**
     * a(options) and b(options) both go to applyOptions, which calls super.a(options), so the two
     * overloads behave the same here.
     */
    @Override
    public RequestBuilder a(BaseRequestOptions options)
    {
        return applyOptions(options);
    }

    @Override
    public RequestBuilder a(com.bumptech.glide.f.e listener)
    {
        return applyListener(listener);
    }

    @Override
    public RequestBuilder a(com.bumptech.glide.m transitionOptions)
    {
        return applyTransition(transitionOptions);
    }

    @Override
    public RequestBuilder load(Integer integer)
    {
        return loadResource(integer);
    }

    /**
     * Each load override forwards to a typed load method, so callers can chain on
     * ImageRequestBuilder without a cast.
     */
    @Override
    public RequestBuilder load(Object obj)
    {
        return loadObject(obj);
    }

    @Override
    public RequestBuilder load(String s)
    {
        return loadString(s);
    }

    @Override
    public RequestBuilder load(byte abyte0[])
    {
        return loadBytes(abyte0);
    }

    @Override
    public BaseRequestOptions b()
    {
        return cloneBuilder();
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

    @Override
    public BaseRequestOptions b(BaseRequestOptions options)
    {
        return applyOptions(options);
    }

    @Override
    public BaseRequestOptions b(boolean flag)
    {
        return applyOnlyRetrieveFromCache(flag);
    }

    @Override
    public Object clone()
    {
        return cloneBuilder();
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

    /**
     * Each cast below holds only while the super call returns an ImageRequestBuilder. Any other
     * RequestBuilder fails here with ClassCastException.
     */
    public ImageRequestBuilder<TranscodeType> applySizeMultiplier(float multiplier)
    {
        return (ImageRequestBuilder)super.sizeMultiplier(multiplier);
    }

    public ImageRequestBuilder<TranscodeType> applyTransitionEnabled(boolean flag)
    {
        return (ImageRequestBuilder)super.a(flag);
    }

    public ImageRequestBuilder<TranscodeType> applyDiskCacheStrategy(com.bumptech.glide.load.b.j diskCacheStrategy)
    {
        return (ImageRequestBuilder)super.a(diskCacheStrategy);
    }

    public ImageRequestBuilder<TranscodeType> applyPriority(com.bumptech.glide.i priority)
    {
        return (ImageRequestBuilder)super.a(priority);
    }

    public ImageRequestBuilder<TranscodeType> applyPlaceholder(Drawable drawable)
    {
        return (ImageRequestBuilder)super.a(drawable);
    }

    public ImageRequestBuilder<TranscodeType> applyPlaceholderRes(int i)
    {
        return (ImageRequestBuilder)super.a(i);
    }

    public ImageRequestBuilder<TranscodeType> applyError(Drawable drawable)
    {
        return (ImageRequestBuilder)super.b(drawable);
    }

    public ImageRequestBuilder<TranscodeType> applyErrorRes(int i)
    {
        return (ImageRequestBuilder)super.b(i);
    }

    public ImageRequestBuilder<TranscodeType> applyOnlyRetrieveFromCache(boolean flag)
    {
        return (ImageRequestBuilder)super.b(flag);
    }

    public ImageRequestBuilder<TranscodeType> applyOverrideSize(int width, int height)
    {
        return (ImageRequestBuilder)super.override(width, height);
    }

    public ImageRequestBuilder<TranscodeType> applySignature(com.bumptech.glide.load.g signature)
    {
        return (ImageRequestBuilder)super.a(signature);
    }

    public <Y> ImageRequestBuilder<TranscodeType> applyOption(com.bumptech.glide.load.i<Y> option, Y value)
    {
        return (ImageRequestBuilder)super.a(option, value);
    }

    public ImageRequestBuilder<TranscodeType> applyResourceClass(Class<?> resourceClass)
    {
        return (ImageRequestBuilder)super.decode(resourceClass);
    }

    public ImageRequestBuilder<TranscodeType> applyDecodeFormat(DecodeFormat decodeFormat)
    {
        return (ImageRequestBuilder)super.format(decodeFormat);
    }

    public ImageRequestBuilder<TranscodeType> applyCenterCrop()
    {
        return (ImageRequestBuilder)super.e();
    }

    public ImageRequestBuilder<TranscodeType> applyDownsample(com.bumptech.glide.load.d.a.j downsampleStrategy)
    {
        return (ImageRequestBuilder)super.a(downsampleStrategy);
    }

    public ImageRequestBuilder<TranscodeType> applyFitCenter()
    {
        return (ImageRequestBuilder)super.f();
    }

    public ImageRequestBuilder<TranscodeType> applyCenterInside()
    {
        return (ImageRequestBuilder)super.g();
    }

    public ImageRequestBuilder<TranscodeType> applyCircleCrop()
    {
        return (ImageRequestBuilder)super.h();
    }

    public ImageRequestBuilder<TranscodeType> applyTransformation(com.bumptech.glide.load.m<Bitmap> transformation)
    {
        return (ImageRequestBuilder)super.a(transformation);
    }

    public <Y> ImageRequestBuilder<TranscodeType> applyClassTransformation(Class<Y> resourceClass, com.bumptech.glide.load.m<Y> transformation)
    {
        return (ImageRequestBuilder)super.a(resourceClass, transformation);
    }

    public ImageRequestBuilder<TranscodeType> applyNoTransformation()
    {
        return (ImageRequestBuilder)super.i();
    }

    public ImageRequestBuilder<TranscodeType> applyOptions(BaseRequestOptions<?> options)
    {
        return (ImageRequestBuilder)super.a(options);
    }

    /**
     * The transition options must accept TranscodeType or a supertype, matching the builder's type
     * parameter.
     */
    public ImageRequestBuilder<TranscodeType> applyTransition(com.bumptech.glide.m<?, ? super TranscodeType> transitionOptions)
    {
        return (ImageRequestBuilder)super.a(transitionOptions);
    }

    /**
     * The listener type is tied to TranscodeType, so a Bitmap builder takes only Bitmap listeners.
     */
    public ImageRequestBuilder<TranscodeType> applyListener(com.bumptech.glide.f.e<TranscodeType> listener)
    {
        return (ImageRequestBuilder)super.a(listener);
    }

    public ImageRequestBuilder<TranscodeType> loadObject(Object obj)
    {
        return (ImageRequestBuilder)super.load(obj);
    }

    public ImageRequestBuilder<TranscodeType> loadBitmap(Bitmap bitmap)
    {
        return (ImageRequestBuilder)super.load(bitmap);
    }

    public ImageRequestBuilder<TranscodeType> loadString(String s)
    {
        return (ImageRequestBuilder)super.load(s);
    }

    public ImageRequestBuilder<TranscodeType> loadResource(Integer integer)
    {
        return (ImageRequestBuilder)super.load(integer);
    }

    public ImageRequestBuilder<TranscodeType> loadBytes(byte abyte0[])
    {
        return (ImageRequestBuilder)super.load(abyte0);
    }

    public ImageRequestBuilder<TranscodeType> cloneBuilder()
    {
        return (ImageRequestBuilder)super.a();
    }
}
