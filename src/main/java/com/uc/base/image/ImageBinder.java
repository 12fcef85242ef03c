/*
 * Binds images to ImageViews through Glide from an http url, a local url, bytes, a bitmap or a
 * resource id, described by a BindRequest made with its builder. bind picks a path from the
 * request's type, inferring it from the url when unset. Http urls go through ImageLoadManager,
 * which returns cached bytes at once or downloads them and calls back; the bytes are then decoded
 * by Glide like any other source. A view tag records the url each view is bound to, so a download
 * that finishes after the view was cleared or rebound is not drawn into it. The request object is
 * mutated along the way, changing its type, buffer, view and url.
 */
package com.uc.base.image;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.signature.ObjectKey;
import com.uc.vmlite.R;
import com.elverix.base.app.AppContext;
import com.elverix.base.util.CommonUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Image loading and binding entry point based on Glide.
 */
public class ImageBinder {

    /**
     * These are the request types that bind dispatches on. INVALID means unset, to be inferred
     * from the url, and it is also the type that only shows the placeholder.
     */
    private static final int BIND_TYPE_INVALID = 0;
    private static final int BIND_TYPE_URL_WITH_CACHE = 1;
    private static final int BIND_TYPE_URL = 2;
    private static final int BIND_TYPE_BUFFER = 3;
    private static final int BIND_TYPE_URL_FOLLOW_FILE = 5;
    private static final int BIND_TYPE_RESID = 6;
    private static final int BIND_TYPE_BITMAP = 7;

    // Observer of a bind request's loading
    public static abstract class LoadListener {
        public void onStart() {
        }

        /**
         * Called with the url once its bytes are available, from cache or download, before any
         * check that the view is still bound to that url.
         */
        public void onSuccess(String url) {
        }

        /**
         * Called both for a failed download and for a cancelled one.
         */
        public void onFail(String url) {
        }
    }

    /**
     * loadDeferred uses this handler to post its rebind to the main thread.
     */
    public static Handler mainHandler = AppContext.getMainHandler();

    /**
     * Cancels the pending download of the given url.
     */
    public static void cancelDownload(String url) {
        ImageLoadManager.getInstance().cancelRequest(url);
    }

    /**
     * Clears the view's bound image and cancels the download of the given url.
     */
    public static void clearImage(View view, String url) {
        if (view == null) return;

        // Clearing the tag first makes isBoundTo false for any url, so a download still in flight
        // will not apply its bytes to this view.
        view.setTag(R.id.image_bind_url, "");
        // With a dead context Glide is not touched, but the tag has already been cleared.
        if (ImageUtils.isContextDead(view.getContext())) return;

        Glide.with(view).clear(view);
        cancelDownload(url);
    }

    /**
     * Load image from url, with a placeholder resource
     */
    public static void loadResId(ImageView view, int roundedCornerRadius, String url, int resId) {
        bind(BindRequest.builder()
                .setRoundedCorner(roundedCornerRadius)
                .setView(view)
                .setUrl(url)
                .setDefaultResource(resId)
                .build());
    }

    /**
     * Load image from url, with a placeholder Drawable
     */
    public static void loadDrawable(ImageView view, int roundedCornerRadius, String url, Drawable drawable) {
        bind(BindRequest.builder()
                .setRoundedCorner(roundedCornerRadius)
                .setView(view)
                .setUrl(url)
                .setDefaultDrawable(drawable)
                .build());
    }

    /**
     * Bind image to view
     */
    public static void bind(BindRequest request) {
        // Only an unset type is inferred. A url beginning with http uses the download cache, any
        // other non-empty url such as a local path goes straight to Glide, and an empty url stays
        // INVALID and falls through to the placeholder.
        if (request.type == BIND_TYPE_INVALID) {
            if (!CommonUtils.isEmpty(request.url)) {
                if (request.url.startsWith("http")) {
                    request.type = BIND_TYPE_URL_WITH_CACHE;
                } else {
                    request.type = BIND_TYPE_URL;
                }
            }
        }
        switch (request.type) {
            case BIND_TYPE_URL_WITH_CACHE:
                loadWithCache(request);
                break;
            case BIND_TYPE_URL_FOLLOW_FILE:
                loadDeferred(request);
                break;
            case BIND_TYPE_URL:
                loadIntoView(request);
                break;
            case BIND_TYPE_BUFFER:
                loadIntoView(request);
                break;
            case BIND_TYPE_BITMAP:
                loadIntoView(request);
                break;
            case BIND_TYPE_RESID:
                loadIntoView(request);
                break;
            case BIND_TYPE_INVALID:
            default:
                showPlaceholder(request);
                break;
        }
    }

    /**
     * The tag under image_bind_url holds the url a view should show; isBoundTo reads it back when
     * a download completes.
     */
    private static void setBindUrl(View view, String url) {
        if (view != null) {
            view.setTag(R.id.image_bind_url, url);
        }
    }

    private static boolean isBoundTo(View view, String url) {
        // An empty url never matches, so the empty tag set by clearImage matches nothing.
        if (CommonUtils.isEmpty(url)) {
            return false;
        } else {
            return url.equals(view.getTag(R.id.image_bind_url));
        }
    }

    /**
     * Loads an http url through the download cache, then binds the downloaded bytes
     */
    private static void loadWithCache(BindRequest request) {
        // Skips when the view is gone or its context is dead, or when there is neither a url nor a
        // buffer.
        if (shouldSkip(request)) return;

        ImageView targetView = getTargetView(request);
        if (targetView == null) return;

        // The tag is set before any async work, so a later bind of this view to another url
        // supersedes this one.
        setBindUrl(targetView, request.url);
        showPlaceholder(request);


        // A non-null result means the bytes are already at hand; they are applied synchronously,
        // with no download.
        byte[] buffer = ImageLoadManager.getInstance().getImageData(request.url);
        if (buffer != null) {
            if (request.observer != null) {
                request.observer.onSuccess(request.url);
            }
            applyBytes(request, buffer);
        } else {
            // From here on, the request holds the view only weakly, so a pending download does not
            // keep it alive. Once the view is collected, getTargetView returns null and the
            // callbacks stop.
            request.viewRef = new WeakReference<>(request.view);
            request.view = null;

            ImageLoadManager.getInstance().loadImage(ImageLoadManager.ImageRequest.newBuilder()
                    .setUrl(request.url)
                    .setTag(request.tag)
                    .setPriority(request.priority)
                    .setStorage(request.storage)
                    .setObserver(new ImageLoadManager.LoadCallback() {
                        @Override
                        public void onSuccess(String url, byte[] buffer) {
                            ImageView view = getTargetView(request);
                            if (view == null) return;

                            // The observer hears of success even when the view now shows another
                            // url; only the drawing is gated by the bound url.
                            if (request.observer != null) {
                                request.observer.onSuccess(url);
                            }

                            // A recycled view may have been rebound to another url or cleared in
                            // the meantime, and the bytes are then dropped.
                            if (isBoundTo(view, url)) {
                                applyBytes(request, buffer);
                            }
                        }

                        @Override
                        public void onFailure(String url) {
                            if (request.observer != null) {
                                request.observer.onFail(url);
                            }
                        }

                        @Override
                        public void onCancel(String url) {
                            if (request.observer != null) {
                                request.observer.onFail(url);
                            }
                        }
                    })
                    .build());
        }
    }

    /**
     * Loads the request's url first; once it has loaded, binds the request again with its fallback url
     */
    private static void loadDeferred(BindRequest request) {
        // Replaces any observer the caller set, so the caller is not told about this first load.
        request.observer = new LoadListener() {
            @Override
            public void onSuccess(String url) {
                // The rebind is posted to the main handler, so it runs on the main thread after
                // this callback returns.
                mainHandler.post(() -> reload(request));
            }

            private void reload(BindRequest deferredRequest) {
                // The first url's image is already drawn, so the placeholders are cleared and
                // showPlaceholder leaves that image in place while the fallback url downloads.
                // Clearing the observer keeps the second success from triggering another reload.
                deferredRequest.url = deferredRequest.fallbackUrl;
                deferredRequest.priority = 1;
                deferredRequest.type = BIND_TYPE_URL_WITH_CACHE;
                deferredRequest.observer = null;
                deferredRequest.defaultDrawable = null;
                deferredRequest.defaultResource = 0;
                // Restores a strong view from the weak reference set by loadWithCache. If the view
                // was collected this is null, and shouldSkip then stops the rebind.
                deferredRequest.view = getTargetView(deferredRequest);
                ImageBinder.bind(deferredRequest);
            }
        };
        loadWithCache(request);
    }

    /**
     * Turns the request into a byte load that reuses its view, placeholders and transformations;
     * the type change routes loadIntoView to the BUFFER branch.
     */
    private static void applyBytes(final BindRequest request, byte[] buffer) {
        request.buffer = buffer;
        request.type = BIND_TYPE_BUFFER;
        loadIntoView(request);
    }

    @SuppressLint("CheckResult")
    private static void loadIntoView(final BindRequest request) {
        if (shouldSkip(request)) return;

        ImageView view = getTargetView(request);
        if (view == null) return;

        // A zero width or height means the view's current size: with width 0 on a view 300 pixels
        // wide, the override width is 300.
        int requestWidth = request.width == 0 ? view.getWidth() : request.width;
        int requestHeight = request.height == 0 ? view.getHeight() : request.height;

        // Starts from the base options, which on Android O and later already center-crop.
        RequestOptions options = buildOptions();
        options.override(requestWidth, requestHeight);

        // Transformations apply in list order: the scale transformation first, then rounded
        // corners, then the bordered rounding.
        List<Transformation<Bitmap>> transformationList = new ArrayList<>();
        BitmapTransformation scaleTransformation = scaleTransformFor(request.scaleType, view);
        if (scaleTransformation != null) {
            transformationList.add(scaleTransformation);
        }

        // The same image serves as both placeholder and error image, and a resource wins over a
        // drawable when both are set.
        if (request.defaultResource != 0) {
            options.placeholder(request.defaultResource)
                    .error(request.defaultResource);
        } else if (request.defaultDrawable != null) {
            options.placeholder(request.defaultDrawable)
                    .error(request.defaultDrawable);
        }

        //true -> 不使用 cache
        if (request.noCache) {
            // A timestamp signature gives each load a new cache key, so neither the memory cache
            // nor the disk cache returns an earlier result.
            options.skipMemoryCache(true)
                    .signature(new ObjectKey("" + System.currentTimeMillis()));
        } else {
            options.skipMemoryCache(false);
        }

        if (request.dontAnimate) {
            options.dontTransform();
        }

        if (request.decodeFormat != null) {
            options.format(request.decodeFormat);
        }

        if (request.roundedCorner != 0) {
            transformationList.add(new RoundedCorners(request.roundedCorner));
        }
        if (request.roundInfo != null) {
            // When borderColor is non-zero it is read as a color resource id and resolved through
            // the view's resources; when it is 0, the white color resource is passed instead.
            transformationList.add(new GlideRoundImageTransformation(request.roundInfo.radius,
                    request.roundInfo.borderColor == 0 ?
                            R.color.white
                            :
                            view.getContext().getResources().getColor(request.roundInfo.borderColor)));
        }
        // For animated requests the list is applied to each WebP frame through
        // WebpDrawableTransformation, with center-crop when the list is empty. Static images get
        // the list only when it has entries.
        if (request.isDynamic()) {
            if (CommonUtils.isEmpty(transformationList)) transformationList.add(new CenterCrop());
            options.transform(WebpDrawable.class, new WebpDrawableTransformation(new MultiTransformation<>(transformationList)));
        } else if (!CommonUtils.isEmpty(transformationList)) {
            options.transform(new MultiTransformation<>(transformationList));
        }

        RequestBuilder<Drawable> loader;
        switch (request.type) {
            case BIND_TYPE_RESID:
                loader = Glide.with(view)
                        .load(request.resId)
                        .apply(options);
                loader.into(view);
                break;
            case BIND_TYPE_BITMAP:
                loader = Glide.with(view)
                        .load(request.bitmap)
                        .apply(options);
                loader.into(view);
                break;
            case BIND_TYPE_BUFFER:
                // Bytes are not written to Glide's disk cache; the memory cache still follows
                // noCache.
                options.diskCacheStrategy(DiskCacheStrategy.NONE);
                loader = Glide.with(view)
                        .load(request.buffer)
                        .apply(options);
                // The 200 ms cross-fade applies only to byte loads.
                if (request.transition) {
                    loader.transition(DrawableTransitionOptions.withCrossFade(200));
                }
                loader.into(view);


                break;
            case BIND_TYPE_URL:
                // Tagging here also supersedes any pending cached download for this view, whose
                // callback will then find another url bound.
                setBindUrl(view, request.url);
                Glide.with(view).load(request.url).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        Log.e("glide", "onLoadFailed: " + e.getMessage());
                        // Returning false here and below leaves Glide to update the target as
                        // usual, showing the error image or the loaded drawable.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        Log.e("glide", "onResourceReady: ");
                        return false;
                    }
                }).apply(options).into(view);
                break;

        }
    }

    @SuppressLint("CheckResult")
    private static RequestOptions buildOptions() {
        RequestOptions options = new RequestOptions();
        // On Android P and later, images are decoded without downsampling.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            options.downsample(DownsampleStrategy.NONE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Center-crop is part of the base options only on Android O and later; older versions
            // get scaling only from the transformations added in loadIntoView.
            return options.centerCrop();
        }
        return options;
    }

    /**
     * Returns true when there is nothing to do: no request, no live view, or a url or byte type
     * with neither a url nor bytes. In that last case the placeholder is still shown. Resource and
     * bitmap types need no url.
     */
    private static boolean shouldSkip(BindRequest request) {
        if (request == null) {
            return true;
        } else {
            ImageView view = getTargetView(request);
            if (view == null || ImageUtils.isContextDead(view.getContext())) {
                return true;
            } else if (request.type != BIND_TYPE_RESID &&
                    request.type != BIND_TYPE_BITMAP &&
                    CommonUtils.isEmpty(request.url) &&
                    CommonUtils.isEmpty(request.buffer)) {
                showPlaceholder(request);
                return true;
            }
        }

        return false;
    }

    /**
     * When neither default is set, the view keeps whatever image it already shows.
     */
    private static void showPlaceholder(BindRequest request) {
        ImageView view = getTargetView(request);
        if (view == null) return;

        if (request.defaultResource != 0) {
            view.setImageResource(request.defaultResource);
        } else if (request.defaultDrawable != null) {
            view.setImageDrawable(request.defaultDrawable);
        }
    }

    /**
     * The request's scale type (0, 1, 2) wins over the view's. Scale types other than these three get
     * no scale transformation.
     */
    private static BitmapTransformation scaleTransformFor(int requestScaleType, ImageView imageView) {
        // The request's scale type indexes this array. The default of -1, or any out-of-range
        // value, falls back to the view's own type, so a view set to FIT_XY gets no scale
        // transformation.
        ImageView.ScaleType[] requestTypes = {ImageView.ScaleType.CENTER_CROP, ImageView.ScaleType.FIT_CENTER, ImageView.ScaleType.CENTER_INSIDE};
        ImageView.ScaleType scaleType = requestScaleType >= 0 && requestScaleType < requestTypes.length
                ? requestTypes[requestScaleType] : imageView.getScaleType();
        switch (scaleType) {
            case CENTER_CROP:
                return new CenterCrop();
            case FIT_CENTER:
                return new FitCenter();
            case CENTER_INSIDE:
                return new CenterInside();
        }
        return null;
    }

    /**
     * A strong view wins. After loadWithCache swaps it for a weak reference, the view is reachable
     * only until it is collected.
     */
    private static ImageView getTargetView(BindRequest request) {
        if (request.view != null) return request.view;
        if (request.viewRef == null) return null;
        return request.viewRef.get();
    }

    /**
     * Holds one bind's parameters and is changed as it moves through ImageBinder: applyBytes,
     * loadWithCache and loadDeferred rewrite type, buffer, url, view and observer. Reusing a
     * request for another bind therefore starts from the changed values.
     */
    public static class BindRequest {
        /**
         * Stays INVALID until bind infers a type from the url.
         */
        private int type = BIND_TYPE_INVALID;
        /**
         * This is a strong reference until loadWithCache moves the view into viewRef and sets this
         * field to null.
         */
        private ImageView view;
        private int defaultResource;
        private Drawable defaultDrawable;
        private String url;
        /**
         * The url that loadDeferred binds after the first url has loaded.
         */
        private String fallbackUrl;
        /**
         * Passed to ImageLoadManager with each download; it is null when the builder's saveToFile
         * is off.
         */
        private String storage;
        /**
         * 0 here, or in height, means the view's current size is used.
         */
        private int width;
        private int height;
        private String tag;
        /**
         * The builder sets this to 1 when setPriority was never called.
         */
        private int priority;
        private LoadListener observer;
        private boolean noCache;
        /**
         * Radius for RoundedCorners; 0 adds no such transformation.
         */
        private int roundedCorner;
        private boolean transition;
        private boolean dontAnimate;
        private DecodeFormat decodeFormat;
        private RoundInfo roundInfo;

        private Bitmap bitmap;
        private byte[] buffer;
        private int resId;
        private WeakReference<ImageView> viewRef;
        /**
         * Marks an animated WebP, whose transformations go through WebpDrawableTransformation.
         */
        private boolean dynamic;
        /**
         * -1 means the view's own scale type is used; 0, 1 and 2 pick center-crop, fit-center and
         * center-inside.
         */
        private int scaleType = -1;

        BindRequest(int type, ImageView view, String url, int resId, Bitmap bitmap, byte[] buffer, String fallbackUrl, int defaultResource, Drawable defaultDrawable, String tag, int priority, LoadListener observer, String storage, int width, int height, boolean noCache, boolean transition, boolean dontAnimate, int roundedCorner, boolean dynamic, DecodeFormat decodeFormat, WeakReference<ImageView> viewRef, RoundInfo roundInfo) {
            this.type = type;
            this.view = view;
            this.url = url;
            this.resId = resId;
            this.bitmap = bitmap;
            this.buffer = buffer;
            this.fallbackUrl = fallbackUrl;
            this.defaultResource = defaultResource;
            this.defaultDrawable = defaultDrawable;
            this.tag = tag;
            this.priority = priority;
            this.observer = observer;
            this.storage = storage;
            this.width = width;
            this.height = height;
            this.noCache = noCache;
            this.transition = transition;
            this.dontAnimate = dontAnimate;
            this.roundedCorner = roundedCorner;
            this.dynamic = dynamic;
            this.decodeFormat = decodeFormat;
            this.viewRef = viewRef;
            this.roundInfo = roundInfo;
        }

        public static BindRequestBuilder builder() {
            return new BindRequestBuilder();
        }

        public boolean isDynamic() {
            return dynamic;
        }

        private static int defaultPriority() {
            return 1;
        }

        public static class BindRequestBuilder {
            private int type;
            private ImageView view;
            private String url;
            private int resId;
            private Bitmap bitmap;
            private byte[] buffer;
            private String fallbackUrl;
            private int defaultResource;
            private Drawable defaultDrawable;
            private String storage;
            private String tag;
            /**
             * Tells an explicit priority apart from none: setPriority(0) keeps 0, while no call
             * gives 1 in build.
             */
            private boolean hasPriority;
            private int priority;
            private int width;
            private int height;
            private LoadListener observer;
            private boolean noCache;
            private boolean transition;
            private boolean dontAnimate;
            private int roundedCorner;
            private boolean dynamic;
            private DecodeFormat decodeFormat;
            private RoundInfo roundInfo;
            private WeakReference<ImageView> viewRef;
            private boolean saveToFile = true;
            private int scaleType = -1;


            BindRequestBuilder() {
            }

            public BindRequestBuilder setDefaultResource(int defaultResource) {
                this.defaultResource = defaultResource;
                return this;
            }

            public BindRequestBuilder setDefaultDrawable(Drawable defaultDrawable) {
                this.defaultDrawable = defaultDrawable;
                return this;
            }

            public BindRequestBuilder setView(ImageView view) {
                this.view = view;
                return this;
            }

            public BindRequestBuilder setObserver(LoadListener observer) {
                this.observer = observer;
                return this;
            }

            public BindRequestBuilder setUrl(String url) {
                this.url = url;
                return this;
            }

            public BindRequestBuilder setNoCache(boolean noCache) {
                this.noCache = noCache;
                return this;
            }

            public BindRequestBuilder setStorage(String storage) {
                this.storage = storage;
                return this;
            }

            public BindRequestBuilder setDynamic(boolean dynamic) {
                this.dynamic = dynamic;
                return this;
            }

            public BindRequestBuilder setPriority(int priority) {
                this.priority = priority;
                this.hasPriority = true;
                return this;
            }

            public BindRequestBuilder setRoundedCorner(int roundedCorner) {
                this.roundedCorner = roundedCorner;
                return this;
            }

            /**
             * into, imageView and setImageView all set the view; the short-named setters below
             * likewise forward to the setter they match.
             */
            public BindRequestBuilder into(ImageView value) {
                return setView(value);
            }

            public BindRequestBuilder imageView(ImageView value) {
                return setView(value);
            }

            public BindRequestBuilder setImageView(ImageView value) {
                return setView(value);
            }

            public BindRequestBuilder url(String value) {
                return setUrl(value);
            }

            public BindRequestBuilder listener(LoadListener value) {
                return setObserver(value);
            }

            public BindRequestBuilder setListener(LoadListener value) {
                return setObserver(value);
            }

            public BindRequestBuilder placeholder(int value) {
                return setDefaultResource(value);
            }

            public BindRequestBuilder setPlaceholder(int value) {
                return setDefaultResource(value);
            }

            public BindRequestBuilder cornerRadius(int value) {
                return setRoundedCorner(value);
            }

            public BindRequestBuilder setCornerRadius(int value) {
                return setRoundedCorner(value);
            }

            public BindRequestBuilder asGif(boolean value) {
                return setDynamic(value);
            }

            public BindRequestBuilder animated(boolean value) {
                return setDynamic(value);
            }

            public BindRequestBuilder cachePath(String value) {
                return setStorage(value);
            }

            public BindRequestBuilder setCachePath(String value) {
                return setStorage(value);
            }

            public BindRequestBuilder savePath(String value) {
                return setStorage(value);
            }

            /**
             * The storage path is used only while saving to a file is on, as it is unless turned off.
             */
            public BindRequestBuilder saveToFile(boolean saveToFile) {
                this.saveToFile = saveToFile;
                return this;
            }

            public BindRequestBuilder cacheToFile(boolean saveToFile) {
                return saveToFile(saveToFile);
            }

            /**
             * Scales the image as 0 center-crop, 1 fit-center or 2 center-inside instead of by the
             * view's own scale type.
             */
            public BindRequestBuilder scaleType(int scaleType) {
                this.scaleType = scaleType;
                return this;
            }

            @Override
            public String toString() {
                // Labels some fields by other names, printing url as uri, fallbackUrl as uri2 and
                // dontAnimate as unableTransform, and prints the whole buffer through
                // Arrays.toString.
                return "ImageBinder.BindRequest.BindRequestBuilder(type=" + this.type + ", view=" + this.view + ", uri=" + this.url + ", resId=" + this.resId + ", bitmap=" + this.bitmap + ", buffer=" + Arrays.toString(this.buffer) + ", uri2=" + this.fallbackUrl + ", defaultResource=" + this.defaultResource + ", defaultDrawable=" + this.defaultDrawable + ", tag=" + this.tag + ", priority=" + this.priority + ", observer=" + this.observer + ", storage=" + this.storage + ", width=" + this.width + ", height=" + this.height + ", noCache=" + this.noCache + ", transition=" + this.transition + ", unableTransform=" + this.dontAnimate + ", roundedCorner=" + this.roundedCorner + ", isDynamic=" + this.dynamic + ", decodeFormat=" + this.decodeFormat + ", imageViewWeakReference=" + viewRef + ", roundInfo=" + roundInfo + ")";
            }

            public BindRequest build() {
                int priority = !hasPriority ? BindRequest.defaultPriority() : this.priority;
                BindRequest request = new BindRequest(this.type, this.view, this.url, this.resId, this.bitmap,
                        this.buffer, this.fallbackUrl, this.defaultResource, this.defaultDrawable,
                        this.tag, priority, this.observer, saveToFile ? this.storage : null, this.width,
                        this.height, this.noCache, this.transition, this.dontAnimate,
                        this.roundedCorner, this.dynamic, this.decodeFormat, this.viewRef, roundInfo);
                // scaleType is not a constructor argument, so it is set on the new request after
                // construction.
                request.scaleType = scaleType;
                return request;
            }
        }
    }

    /**
     * Holds the radius and border color for GlideRoundImageTransformation, which loadIntoView adds
     * when a request carries a RoundInfo.
     */
    public static class RoundInfo {
        /**
         * 圆角半径
         */
        private int radius;
        /**
         * 边框颜色
         */
        private int borderColor;
    }
}
