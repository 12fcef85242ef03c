/*
 * Wraps the Universal Image Loader singleton: the first getInstance call configures and
 * initialises it from the application context. Afterwards each display, load or cancel method does
 * nothing unless the loader reports that it is initialised. Source urls can first pass through
 * ImageUrlUtils, which rewrites them to a thumbnail, large-thumbnail or resized form before the
 * request reaches the loader. Static builders supply DisplayImageOptions with memory and disk
 * caching, and the cache helpers look a final url up in the loader's memory and disk caches.
 */
package com.uc.vmlite.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.memory.MemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.elverix.base.network.NetStateChangeReceiver;
import com.elverix.base.network.NetworkType;
import com.uc.vmlite.common.BaseApplication;
import com.uc.vmlite.image.NoOpLoaderReport;

import java.io.File;
import java.util.List;

public class ImageLoaderManager {

    /**
     * Volatile so that the double-checked lock in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile ImageLoaderManager instance;

    /**
     * Building the manager is what initialises the shared loader, so the loader is set up the
     * first time getInstance runs.
     */
    private ImageLoaderManager() {
        Context ctx = BaseApplication.getAppContext();
        initLoader(ctx, ProcessUtils.isMainProcess());
    }

    /**
     * Double-checked locking: the unlocked check keeps later calls cheap, and the check inside the
     * lock stops two threads that both saw null from initialising twice.
     */
    public static ImageLoaderManager getInstance() {
        if (instance == null) {
            synchronized (ImageLoaderManager.class) {
                if (instance == null)
                    instance = new ImageLoaderManager();
            }
        }
        return instance;
    }

    /**
     * Any exception during setup is printed and swallowed, which leaves the loader uninitialised,
     * so every guarded method below becomes a no-op.
     */
    private void initLoader(Context ctx, boolean mainProcess) {
        try {
            ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(ctx);
            // The pool size follows the network type read at setup: 2 threads on 2G, 3 on 3G or
            // Wi-Fi, and 4 for any other type. Later network changes do not resize the pool.
            if (NetStateChangeReceiver.currentNetType == NetworkType.NETWORK_2G) {
                builder.threadPoolSize(2);
            } else if (NetStateChangeReceiver.currentNetType == NetworkType.NETWORK_3G || NetStateChangeReceiver.currentNetType == NetworkType.NETWORK_WIFI) {
                builder.threadPoolSize(3);
            } else {
                builder.threadPoolSize(4);
            }
            AppImageDownloader downloader = new AppImageDownloader(ctx);
            builder.imageDownloader(downloader);
            // Only the main process sets a NoOpLoaderReport on the downloader; other processes
            // leave it unset here.
            if (mainProcess) {
                downloader.setLoaderReport(new NoOpLoaderReport());
            }
            ImageLoader.getInstance().init(builder.build());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Hands the url to the loader as given, with no rewriting.
     */
    public void displayImage2(String url, ImageView targetView, DisplayImageOptions options) {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(url, targetView, options);
        }
    }

    public void displayImageWithDelay(String url, ImageView targetView, DisplayImageOptions options, int delayMillis) {
        if (ImageLoader.getInstance().isInited()) {
            // Builds new options from the caller's options, or from the default ones when they are
            // null, and adds the delay, so the caller's object is not touched. For example,
            // delayMillis 500 waits half a second before the load starts.
            DisplayImageOptions delayed = new DisplayImageOptions.Builder().cloneFrom(options != null ? options : createDefaultOptions())
                    .delayBeforeLoading(delayMillis).build();
            ImageLoader.getInstance().displayImage(url, targetView, delayed);
        }
    }

    /**
     * Cancels the loader's task tied to this view, if there is one.
     */
    public void cancelDisplay(ImageView targetView) {
        if (ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().cancelDisplayTask(targetView);
    }

    public void cancelAwareDisplay(ImageAware imageAware) {
        if (ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().cancelDisplayTask(imageAware);
    }

    public void displayImageWithListener(String url, ImageView targetView,
                                         DisplayImageOptions options, ImageLoadingListener listener) {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(url, targetView, options, listener);
        }
    }

    /**
     * Lets targets other than an ImageView, such as a NonViewAware, receive images through the
     * same guarded path.
     */
    public void displayImageToAware(String url, ImageAware imageAware,
                                    DisplayImageOptions options, ImageLoadingListener listener, int syncLoading) {
        if (ImageLoader.getInstance().isInited()) {
            // The served image loader has no public synchronous display, so a non-zero syncLoading
            // loads on the loader's threads as well.
            ImageLoader.getInstance().displayImage(url, imageAware, options, listener);
        }
    }

    // ============================================================================
    // resolved helper
    // ============================================================================

    public static String resolveUrl(String sourceUrl) {
        // Static and unguarded, so it only rewrites the url to its thumbnail form and works before
        // the loader is initialised.
        return ImageUrlUtils.getThumbUrl(sourceUrl);
    }

    public void displayResolvedImage(String sourceUrl, ImageView targetView,
                                     DisplayImageOptions options, ImageLoadingListener listener) {
        if (ImageLoader.getInstance().isInited()) {
            // The thumbnail form is what gets loaded and cached, so cache lookups for this image
            // must use the same rewritten url.
            String resolvedUrl = ImageUrlUtils.getThumbUrl(sourceUrl);
            ImageLoader.getInstance().displayImage(resolvedUrl, targetView, options, listener);
        }
    }

    public void displayResolvedDefault(String sourceUrl, ImageView targetView, DisplayImageOptions options) {
        displayResolvedImage(sourceUrl, targetView, options, null);
    }

    public void displayLargeThumbImage(String sourceUrl, ImageView targetView,
                                      DisplayImageOptions options) {
        if (ImageLoader.getInstance().isInited()) {
            // Uses the large-thumbnail form; isImageCached checks this same form.
            String resolvedUrl = ImageUrlUtils.getLargeThumbUrl(sourceUrl);
            ImageLoader.getInstance().displayImage(resolvedUrl, targetView, options);
        }
    }

    public void loadResolvedImage(String sourceUrl, DisplayImageOptions options, ImageLoadingListener listener) {
        if (ImageLoader.getInstance().isInited()) {
            // loadImage hands the bitmap only to the listener, with no view involved.
            String resolvedUrl = ImageUrlUtils.getThumbUrl(sourceUrl);
            ImageLoader.getInstance().loadImage(resolvedUrl, options, listener);
        }
    }

    public boolean isImageCached(String sourceUrl) {
        if (ImageLoader.getInstance().isInited()) {
            // Looks up the large-thumbnail form, so it matches images that were requested through
            // displayLargeThumbImage.
            String resolvedUrl = ImageUrlUtils.getLargeThumbUrl(sourceUrl);
            return isCached(resolvedUrl);
        }
        return false;
    }

    // ============================================================================
    // resize helper
    // ============================================================================

    public void displayImageResized(String url, ImageView targetView,
                                    int maxWidth, int maxHeight, DisplayImageOptions options) {
        if (ImageLoader.getInstance().isInited()) {
            // resizeUrl leaves the url as it is when both bounds are zero or less; for example, 0
            // and 0 loads the original url.
            String resolvedUrl = resizeUrl(url, maxWidth, maxHeight);
            ImageLoader.getInstance().displayImage(resolvedUrl, targetView, options);
        }
    }

    // ============================================================================
    // direct url helper
    // ============================================================================

    public void displayImageDirect(String url, ImageView targetView, DisplayImageOptions options) {
        // Same path as displayImage2: the url goes to the loader unchanged.
        if (ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().displayImage(url, targetView, options);
    }

    public void displayImageDirectWithListener(String url, ImageView targetView,
                                               DisplayImageOptions options, ImageLoadingListener listener) {
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(url, targetView, options, listener);
        }
    }

    public void loadImageDirect(String url, DisplayImageOptions options, ImageLoadingListener listener) {
        if (ImageLoader.getInstance().isInited()) {
            // A target of its own for each load: loadImage's target stands for its url, and of two
            // loads of one url the one that starts after the other has ended is dropped unheard.
            ImageLoader.getInstance().displayImage(url, new NonViewAware(new ImageSize(0, 0), ViewScaleType.CROP), options, listener);
        }
    }

    // ============================================================================
    // common source helper
    // ============================================================================

    public static String resizeUrl(String sourceUrl, int maxWidth, int maxHeight) {
        // Null or empty urls come back as given. Otherwise ImageUrlUtils rewrites the url only
        // when at least one bound is positive: (300, 0) is rewritten, but (0, 0) or (-1, -1)
        // returns sourceUrl.
        String result = sourceUrl;
        if (TextUtils.isEmpty(result)) {
            return result;
        }
        if (maxWidth > 0 || maxHeight > 0) {
            return ImageUrlUtils.resizeUrl(result, maxWidth, maxHeight);
        }
        return result;
    }

    /**
     * One drawable serves while loading, for an empty uri and on failure. RGB_565 uses 2 bytes a
     * pixel with no alpha, and considerExifParams lets EXIF orientation rotate the decoded image.
     */
    public static DisplayImageOptions createPlaceholderOptions(int drawableId) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(drawableId)
                .showImageForEmptyUri(drawableId)
                .showImageOnFail(drawableId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Placeholder options whose image is drawn round, for avatars.
     */
    public static DisplayImageOptions createAvatarOptions(int drawableId) {
        // Differs from createPlaceholderOptions only in the displayer.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(drawableId)
                .showImageForEmptyUri(drawableId)
                .showImageOnFail(drawableId)
                .displayer(new RoundedBitmapDisplayer())
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public static DisplayImageOptions createDefaultOptions() {
        // Caching and RGB_565 decoding with no placeholder drawables; displayImageWithDelay falls
        // back to these when the caller passes null options.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public static DisplayImageOptions createArgbOptions() {
        // ARGB_4444 keeps an alpha channel at 2 bytes a pixel, for images with transparency.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_4444)
                .build();
    }

    public static DisplayImageOptions createFadeOptions(int drawableId) {
        // Fades each image in over 300 ms.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(drawableId)
                .showImageForEmptyUri(drawableId)
                .showImageOnFail(drawableId)
                .displayer(new FadeInBitmapDisplayer(300))
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public static DisplayImageOptions createCustomFadeOptions(int drawableId) {
        // Same as createFadeOptions, except that CustomFadeInDisplayer does the reveal.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(drawableId)
                .showImageForEmptyUri(drawableId)
                .showImageOnFail(drawableId)
                .displayer(new CustomFadeInDisplayer())
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    // ============================================================================
    // cache helpers url
    // ============================================================================

    public static boolean isCached(String finalUrl) {
        // A hit in either cache counts; memory is checked first, and a memory hit skips the disk
        // lookup.
        if (!ImageLoader.getInstance().isInited() || TextUtils.isEmpty(finalUrl)) {
            return false;
        }
        return isInMemoryCache(finalUrl) || isOnDiskCache(finalUrl);
    }

    public static boolean isInMemoryCache(String finalUrl) {
        if (!ImageLoader.getInstance().isInited() || TextUtils.isEmpty(finalUrl)) {
            return false;
        }
        MemoryCache mem = ImageLoader.getInstance().getMemoryCache();
        // Memory cache keys carry the decoded size after the uri, so one url can match several
        // keys; any match counts.
        List<String> keys = MemoryCacheUtils.findCacheKeysForImageUri(finalUrl, mem);
        return keys != null && !keys.isEmpty();
    }

    public static boolean isOnDiskCache(String finalUrl) {
        if (!ImageLoader.getInstance().isInited() || TextUtils.isEmpty(finalUrl)) {
            return false;
        }
        DiskCache disk = ImageLoader.getInstance().getDiscCache();
        File f = DiskCacheUtils.findInCache(finalUrl, disk);
        // A null file means the disk cache has no entry for this url.
        return f != null && f.exists();
    }

}
