/*
 * Glide request builder whose chain methods return this subclass instead of the base types. Each
 * overridden option or load method forwards to a public method prefixed apply or load, or to
 * cloneBuilder, which calls the matching base method and casts its result back to
 * ImageRequestBuilder. The casts rely on the base methods returning this builder or a copy of it.
 * Instances come from ImageRequestManager.asType, and options merged in through apply can be
 * ImageRequestOptions built the same way.
 */
package com.uc.base.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

public class ImageRequestBuilder<TranscodeType> extends RequestBuilder
    implements Cloneable
{

    /**
     * Created by ImageRequestManager.asType, which passes itself as the request manager and the
     * class the result is transcoded to.
     */
    ImageRequestBuilder(Glide glide, RequestManager requestManager, Class resourceClass, Context context)
    {
        super(glide, requestManager, resourceClass, context);
    }

    /**
     * The base method rejects multipliers outside 0 to 1; for example 0.5 loads at half the
     * target's size, so a 200x200 target gets a 100x100 image.
     */
    @Override
    public BaseRequestOptions sizeMultiplier(float multiplier)
    {
        return applySizeMultiplier(multiplier);
    }

    /**
     * Shown while the load is in progress.
     */
    @Override
    public BaseRequestOptions placeholder(int resourceId)
    {
        return applyPlaceholderRes(resourceId);
    }

    /**
     * Fixes the load size in pixels in place of the target's measured size.
     */
    @Override
    public BaseRequestOptions override(int width, int height)
    {
        return applyOverrideSize(width, height);
    }

    @Override
    public BaseRequestOptions placeholder(Drawable drawable)
    {
        return applyPlaceholder(drawable);
    }

    /**
     * Orders this load against other pending loads.
     */
    @Override
    public BaseRequestOptions priority(Priority priority)
    {
        return applyPriority(priority);
    }

    /**
     * Chooses which forms of the image, source data or transformed result, go to the disk cache.
     */
    @Override
    public BaseRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy)
    {
        return applyDiskCacheStrategy(diskCacheStrategy);
    }

    /**
     * A format set per request replaces the RGB_565 preference that GlideOptionModule sets as the
     * default.
     */
    @Override
    public BaseRequestOptions format(DecodeFormat decodeFormat)
    {
        return applyDecodeFormat(decodeFormat);
    }

    /**
     * Decides how a larger source is scaled down while decoding to fit the requested size.
     */
    @Override
    public BaseRequestOptions downsample(DownsampleStrategy downsampleStrategy)
    {
        return applyDownsample(downsampleStrategy);
    }

    /**
     * The key becomes part of the cache keys, so changing it makes earlier cached results miss.
     */
    @Override
    public BaseRequestOptions signature(Key signature)
    {
        return applySignature(signature);
    }

    @Override
    public BaseRequestOptions set(Option option, Object value)
    {
        return applyOption(option, value);
    }

    /**
     * Accepts bitmap transformations such as GlideRoundImageTransformation; applyTransformation
     * narrows the raw type to Transformation<Bitmap>.
     */
    @Override
    public BaseRequestOptions transform(Transformation transformation)
    {
        return applyTransformation(transformation);
    }

    /**
     * Sets the class the data is decoded into before it is transcoded to TranscodeType.
     */
    @Override
    public BaseRequestOptions decode(Class resourceClass)
    {
        return applyResourceClass(resourceClass);
    }

    /**
     * Binds the transformation to a single decoded resource class.
     */
    @Override
    public BaseRequestOptions transform(Class resourceClass, Transformation transformation)
    {
        return applyClassTransformation(resourceClass, transformation);
    }

    /**
     * useAnimationPool and onlyRetrieveFromCache map to applyTransitionEnabled and
     * applyOnlyRetrieveFromCache.
     */
    @Override
    public BaseRequestOptions useAnimationPool(boolean enabled)
    {
        return applyTransitionEnabled(enabled);
    }

    @Override
    public RequestBuilder load(Bitmap bitmap)
    {
        return loadBitmap(bitmap);
    }

    /**
     * apply goes to applyOptions, which calls super.apply(options).
     */
    @Override
    public RequestBuilder apply(BaseRequestOptions options)
    {
        // Values set in the given options override the builder's current ones; options not set
        // there are left unchanged.
        return applyOptions(options);
    }

    @Override
    public RequestBuilder listener(RequestListener listener)
    {
        return applyListener(listener);
    }

    /**
     * Transition options decide how the loaded result is animated in.
     */
    @Override
    public RequestBuilder transition(TransitionOptions transitionOptions)
    {
        return applyTransition(transitionOptions);
    }

    /**
     * The Integer is taken as an Android resource id.
     */
    @Override
    public RequestBuilder load(Integer integer)
    {
        return loadResource(integer);
    }

    /**
     * Glide picks the model loader from the object's runtime class.
     */
    @Override
    public RequestBuilder load(Object obj)
    {
        return loadObject(obj);
    }

    /**
     * The string is treated as a URL, file path or URI by Glide's model loaders.
     */
    @Override
    public RequestBuilder load(String string)
    {
        return loadString(string);
    }

    @Override
    public RequestBuilder load(byte bytes[])
    {
        return loadBytes(bytes);
    }

    /**
     * Shown when the load fails.
     */
    @Override
    public BaseRequestOptions error(int resourceId)
    {
        return applyErrorRes(resourceId);
    }

    @Override
    public BaseRequestOptions error(Drawable drawable)
    {
        return applyError(drawable);
    }

    /**
     * When enabled, a load that is not in a cache fails instead of fetching the source.
     */
    @Override
    public BaseRequestOptions onlyRetrieveFromCache(boolean enabled)
    {
        return applyOnlyRetrieveFromCache(enabled);
    }

    /**
     * clone() leads to cloneBuilder, i.e. super.clone().
     */
    @Override
    public RequestBuilder clone()
    {
        // Lets a configured builder serve as the starting point for another load.
        return cloneBuilder();
    }

    /**
     * Scales to fill the target and crops the overflow; fitCenter and centerInside below scale to
     * fit instead, centerInside never enlarging.
     */
    @Override
    public BaseRequestOptions centerCrop()
    {
        return applyCenterCrop();
    }

    @Override
    public BaseRequestOptions fitCenter()
    {
        return applyFitCenter();
    }

    @Override
    public BaseRequestOptions centerInside()
    {
        return applyCenterInside();
    }

    /**
     * Built-in circle crop without a border; GlideRoundImageTransformation adds one.
     */
    @Override
    public BaseRequestOptions circleCrop()
    {
        return applyCircleCrop();
    }

    /**
     * Removes transformations set earlier on this request.
     */
    @Override
    public BaseRequestOptions dontTransform()
    {
        return applyNoTransformation();
    }

    /**
     * Public typed forms of the option setters; the overrides above route here, and callers can
     * use them directly to keep the ImageRequestBuilder type with its generic parameter.
     */
    public ImageRequestBuilder<TranscodeType> applySizeMultiplier(float multiplier)
    {
        return (ImageRequestBuilder)super.sizeMultiplier(multiplier);
    }

    public ImageRequestBuilder<TranscodeType> applyTransitionEnabled(boolean enabled)
    {
        return (ImageRequestBuilder)super.useAnimationPool(enabled);
    }

    public ImageRequestBuilder<TranscodeType> applyDiskCacheStrategy(DiskCacheStrategy diskCacheStrategy)
    {
        return (ImageRequestBuilder)super.diskCacheStrategy(diskCacheStrategy);
    }

    public ImageRequestBuilder<TranscodeType> applyPriority(Priority priority)
    {
        return (ImageRequestBuilder)super.priority(priority);
    }

    public ImageRequestBuilder<TranscodeType> applyPlaceholder(Drawable drawable)
    {
        return (ImageRequestBuilder)super.placeholder(drawable);
    }

    public ImageRequestBuilder<TranscodeType> applyPlaceholderRes(int resourceId)
    {
        return (ImageRequestBuilder)super.placeholder(resourceId);
    }

    public ImageRequestBuilder<TranscodeType> applyError(Drawable drawable)
    {
        return (ImageRequestBuilder)super.error(drawable);
    }

    public ImageRequestBuilder<TranscodeType> applyErrorRes(int resourceId)
    {
        return (ImageRequestBuilder)super.error(resourceId);
    }

    public ImageRequestBuilder<TranscodeType> applyOnlyRetrieveFromCache(boolean enabled)
    {
        return (ImageRequestBuilder)super.onlyRetrieveFromCache(enabled);
    }

    public ImageRequestBuilder<TranscodeType> applyOverrideSize(int width, int height)
    {
        return (ImageRequestBuilder)super.override(width, height);
    }

    public ImageRequestBuilder<TranscodeType> applySignature(Key signature)
    {
        return (ImageRequestBuilder)super.signature(signature);
    }

    /**
     * The type parameter makes the compiler match the value to the option; the raw set override
     * above skips that check.
     */
    public <Y> ImageRequestBuilder<TranscodeType> applyOption(Option<Y> option, Y value)
    {
        return (ImageRequestBuilder)super.set(option, value);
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
        return (ImageRequestBuilder)super.centerCrop();
    }

    public ImageRequestBuilder<TranscodeType> applyDownsample(DownsampleStrategy downsampleStrategy)
    {
        return (ImageRequestBuilder)super.downsample(downsampleStrategy);
    }

    public ImageRequestBuilder<TranscodeType> applyFitCenter()
    {
        return (ImageRequestBuilder)super.fitCenter();
    }

    public ImageRequestBuilder<TranscodeType> applyCenterInside()
    {
        return (ImageRequestBuilder)super.centerInside();
    }

    public ImageRequestBuilder<TranscodeType> applyCircleCrop()
    {
        return (ImageRequestBuilder)super.circleCrop();
    }

    public ImageRequestBuilder<TranscodeType> applyTransformation(Transformation<Bitmap> transformation)
    {
        return (ImageRequestBuilder)super.transform(transformation);
    }

    public <Y> ImageRequestBuilder<TranscodeType> applyClassTransformation(Class<Y> resourceClass, Transformation<Y> transformation)
    {
        return (ImageRequestBuilder)super.transform(resourceClass, transformation);
    }

    public ImageRequestBuilder<TranscodeType> applyNoTransformation()
    {
        return (ImageRequestBuilder)super.dontTransform();
    }

    public ImageRequestBuilder<TranscodeType> applyOptions(BaseRequestOptions<?> options)
    {
        return (ImageRequestBuilder)super.apply(options);
    }

    public ImageRequestBuilder<TranscodeType> applyTransition(TransitionOptions<?, ? super TranscodeType> transitionOptions)
    {
        // The wildcard lets transition options for a supertype of TranscodeType be used.
        return (ImageRequestBuilder)super.transition(transitionOptions);
    }

    /**
     * The listener is typed to TranscodeType, so it receives the same result type this builder
     * produces.
     */
    public ImageRequestBuilder<TranscodeType> applyListener(RequestListener<TranscodeType> listener)
    {
        return (ImageRequestBuilder)super.listener(listener);
    }

    public ImageRequestBuilder<TranscodeType> loadObject(Object obj)
    {
        return (ImageRequestBuilder)super.load(obj);
    }

    public ImageRequestBuilder<TranscodeType> loadBitmap(Bitmap bitmap)
    {
        return (ImageRequestBuilder)super.load(bitmap);
    }

    public ImageRequestBuilder<TranscodeType> loadString(String string)
    {
        return (ImageRequestBuilder)super.load(string);
    }

    public ImageRequestBuilder<TranscodeType> loadResource(Integer integer)
    {
        return (ImageRequestBuilder)super.load(integer);
    }

    public ImageRequestBuilder<TranscodeType> loadBytes(byte bytes[])
    {
        return (ImageRequestBuilder)super.load(bytes);
    }

    /**
     * The base clone keeps this runtime class, which is what lets the cast succeed.
     */
    public ImageRequestBuilder<TranscodeType> cloneBuilder()
    {
        return (ImageRequestBuilder)super.clone();
    }
}
