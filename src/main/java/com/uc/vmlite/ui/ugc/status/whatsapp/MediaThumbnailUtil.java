/*
 * Decodes one video frame with MediaMetadataRetriever, writes it to disk as a JPEG and returns it,
 * and also reads a video's width, height, rotation and duration. createThumbnailAsync runs
 * extractFrame on an AsyncTask worker thread and hands the bitmap, or a failure, to a
 * ThumbnailCallback on the main thread. Each reader creates its own retriever, releases it in
 * finally, and falls back to null or zero when the path is empty, missing or unreadable.
 */
package com.uc.vmlite.ui.ugc.status.whatsapp;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.uc.vmlite.utils.FileUtils2;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class MediaThumbnailUtil {

    /**
     * AsyncTask.execute must be called from the main thread. The task holds the callback only
     * weakly, so the caller must keep its own reference for the result to arrive.
     */
    public static void createThumbnailAsync(String inPath, String outPath, long timeMicro, ThumbnailCallback callback) {
        ThumbnailTask task = new ThumbnailTask(timeMicro, callback);
        task.execute(inPath, outPath);
    }

    /**
     * Returns null for an empty path, a missing input file or a frame that cannot be decoded. If
     * the frame decodes but the JPEG write throws, outPath is deleted yet the decoded bitmap is
     * still returned.
     */
    public static Bitmap extractFrame(String inPath, String outPath, long timeMicro) {
        if (TextUtils.isEmpty(inPath) || TextUtils.isEmpty(outPath)) {
            return null;
        }
        if (!FileUtils2.pathExists(inPath)) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        FileOutputStream fos = null;
        try {
            retriever.setDataSource(inPath);
            //timeUs
            bitmap = retriever.getFrameAtTime(timeMicro, MediaMetadataRetriever.OPTION_CLOSEST);
            if (bitmap != null) {
                fos = new FileOutputStream(outPath);
                // Uses JPEG quality 75 out of 100. compress writes straight into the file stream,
                // which the finally block flushes and closes.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 75, fos);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            FileUtils2.deletePath(outPath);
        } finally {
            // Flush and close are caught separately so that a failed flush still lets close run.
            if (fos != null) {
                try {
                    fos.flush();
                } catch (IOException e) {

                }
                try {
                    fos.close();
                } catch (IOException e) {

                }
            }
            try {
                retriever.release();
            } catch (IOException e) {
                // A release that fails leaves nothing more to free.
            }
        }
        return bitmap;
    }

    /**
     * Returns {width, height, rotation}, and any value that is absent stays 0. Rotation is read
     * only on API 17 and later, and width and height are not swapped for it, so a clip stored as
     * 1920x1080 with rotation 90 yields {1920, 1080, 90}. Rotation is parsed first, so a
     * non-numeric width keeps the rotation but leaves width and height at 0.
     */
    public static int[] readVideoSize(String videoPath) {
        int[] size = new int[3];
        if (!FileUtils2.pathExists(videoPath)) {
            return size;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            String rotation = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
                if (!TextUtils.isEmpty(rotation)) {
                    size[2] = Integer.valueOf(rotation);
                }
            }
            if (!TextUtils.isEmpty(width)) {
                size[0] = Integer.valueOf(width);
            }
            if (!TextUtils.isEmpty(height)) {
                size[1] = Integer.valueOf(height);
            }
        } catch (Exception ex) {
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                // A release that fails leaves nothing more to free.
            }
        }
        return size;
    }

    /**
     * Returns the duration metadata in milliseconds, or 0 for an empty or missing path. A missing
     * key makes Long.valueOf throw, which is caught and also yields 0.
     */
    public static long readDurationMs(String videoPath) {
        if (TextUtils.isEmpty(videoPath) || !FileUtils2.pathExists(videoPath)) {
            return 0;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        long duration = 0;
        try {
            retriever.setDataSource(videoPath);
            duration = Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception ex) {
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                // A release that fails leaves nothing more to free.
            }
        }
        return duration;
    }


    private static class ThumbnailTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Weak so that a pending task does not keep a discarded view alive. Once the referent is
         * collected, the result is dropped silently.
         */
        private WeakReference<ThumbnailCallback> callbackRef;
        private long frameTimeUs;
        /**
         * Written on the worker thread in decodeFrame and read on the main thread when the result
         * is delivered.
         */
        private String outputPath;

        public ThumbnailTask(long timeMicro, ThumbnailCallback callback) {
            this.frameTimeUs = timeMicro;
            this.callbackRef = new WeakReference<>(callback);
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return decodeFrame(params);
        }

        protected Bitmap decodeFrame(String... params) {
            // params follow the order passed to execute: the input video first, the output file
            // second.
            String inputPath = params[0];
            outputPath = params[1];
            return MediaThumbnailUtil.extractFrame(inputPath, outputPath, frameTimeUs);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            deliverResult(bitmap);
        }

        protected void deliverResult(Bitmap bitmap) {
            if (callbackRef != null && callbackRef.get() != null) {
                if (bitmap != null) {
                    callbackRef.get().onThumbnailLoaded(outputPath, bitmap);
                } else {
                    callbackRef.get().onThumbnailFailed(outputPath);
                }
            }
        }
    }

    public interface ThumbnailCallback {

        void onThumbnailLoaded(String outPath, Bitmap bitmap);

        void onThumbnailFailed(String outPath);
    }
}
