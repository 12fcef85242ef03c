/*
 * RequestManager subclass that makes the builders it hands out ImageRequestBuilder instances.
 * as(Class) creates one directly through asType; asBitmap, asDrawable and the load overloads call
 * base methods that build through as(Class), so their results can be cast. Options given to the
 * manager are stored as ImageRequestOptions.
 */
package com.uc.base.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

public class ImageRequestManager extends RequestManager
{

    public ImageRequestManager(Glide glide, Lifecycle lifecycle, RequestManagerTreeNode treeNode, Context context)
    {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public RequestBuilder load(Bitmap bitmap)
    {
        return loadBitmap(bitmap);
    }

    @Override
    public RequestBuilder as(Class resourceClass)
    {
        return asType(resourceClass);
    }

    @Override
    public RequestBuilder load(Integer integer)
    {
        return loadResource(integer);
    }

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
     * glide and context are the base class's fields; passing this manager links each builder to
     * its lifecycle and request tracking.
     */
    public <ResourceType> ImageRequestBuilder<ResourceType> asType(Class<ResourceType> resourceClass)
    {
        return new ImageRequestBuilder<>(glide, this, resourceClass, context);
    }

    // plain options are wrapped so that the app's own options type is always used
    @Override
    protected void setRequestOptions(RequestOptions options)
    {
        // Wrapping means copying into a new instance through applyOptions; an ImageRequestOptions
        // is stored without a copy.
        if(options instanceof ImageRequestOptions)
            super.setRequestOptions(options);
        else
            super.setRequestOptions((new ImageRequestOptions()).applyOptions(options));
    }

    @Override
    public ImageRequestBuilder<Bitmap> asBitmap()
    {
        // The base method builds through as(Bitmap.class), which this class overrides, so the cast
        // holds.
        return (ImageRequestBuilder)super.asBitmap();
    }

    @Override
    public ImageRequestBuilder<Drawable> asDrawable()
    {
        return (ImageRequestBuilder)super.asDrawable();
    }

    /**
     * Typed to Drawable because the base load methods build a Drawable request.
     */
    public ImageRequestBuilder<Drawable> loadBitmap(Bitmap bitmap)
    {
        return (ImageRequestBuilder)super.load(bitmap);
    }

    public ImageRequestBuilder<Drawable> loadString(String string)
    {
        return (ImageRequestBuilder)super.load(string);
    }

    public ImageRequestBuilder<Drawable> loadResource(Integer integer)
    {
        return (ImageRequestBuilder)super.load(integer);
    }

    public ImageRequestBuilder<Drawable> loadBytes(byte bytes[])
    {
        return (ImageRequestBuilder)super.load(bytes);
    }
}
