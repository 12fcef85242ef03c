/*
 * Sets up the shared image loader singleton once. It builds a configuration with its own thread
 * pool, a downloader with short timeouts, a memory cache bounded by bitmap count and a disk cache
 * size limit, then initializes the loader with it. Callers may invoke initialize repeatedly, since
 * later calls return early.
 */
package com.uc.vmlite.image;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ImageLoaderInitializer {
    private static final int cpuCount;
    private static final int corePoolSize;
    private static final int maxPoolSize;

    static {
        cpuCount = Runtime.getRuntime().availableProcessors();
        corePoolSize = cpuCount + 1;
        maxPoolSize = cpuCount * 2 + 1;
    }

    public static void initialize(Context context) {
        if (ImageLoader.getInstance().isInited()) {
            return;
        }

        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context);
        // A FIFO queue: the served loader's tasks are not Comparable, which a priority queue needs.
        LinkedBlockingQueue<Runnable> mTaskQueue = new LinkedBlockingQueue<Runnable>();
        Executor mExecutor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 0, TimeUnit.MILLISECONDS, mTaskQueue);
        // Connect timeout of 500 ms and read timeout of 5000 ms.
        ImageDownloader imageDownloader = new BaseImageDownloader(context, 500, 5000);
        // Caps memory at 40 bitmaps, whatever their pixel size.
        LruCountCache memoryCache = new LruCountCache(40);

        ImageLoaderConfiguration config = builder.taskExecutor(mExecutor)
                .imageDownloader(imageDownloader)
                .memoryCache(memoryCache)
                .diskCacheSize(100 * 1024 * 1024).build();
        ImageLoader.getInstance().init(config);
    }
}
