package com.garbeto.media.facade.cover;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;

import com.garbeto.media.common.io.StreamCloser;
import com.garbeto.media.core.thread.TaskRunner;
import com.garbeto.media.nier.FormattedLogger;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a video's frame at a time as its cover, off the caller's thread.
 */
public class CoverExtractor {

    public interface Callback {
        /**
         * The bitmap belongs to the callee.
         */
        void onSuccess(Bitmap bitmap);

        void onFail(String inputFilePath, String outCoverPath, int outPutWidth, String inVideoPath);
    }

    /**
     * Takes the frame nearest timeMs. With a cover path it is also saved there as JPEG.
     */
    public static void extractCover(String videoPath, String coverPath, long timeMs, Callback callback) {
        extractCover(videoPath, coverPath, timeMs, null, null, false, callback);
    }

    /**
     * As above, with the logo drawn at the top left and the watermark at the bottom right, each a
     * quarter of the frame's shorter side wide: its height when the video is horizontal, else its
     * width. Either may be null.
     */
    public static void extractCover(final String videoPath, final String coverPath, final long timeMs,
                                    final Bitmap logo, final Bitmap watermark, final boolean isHorizontal,
                                    final Callback callback) {
        TaskRunner.post(() -> {
            Bitmap frame = grabFrame(videoPath, timeMs);
            if (frame == null) {
                callback.onFail(videoPath, coverPath, 0, videoPath);
                return;
            }
            if (logo != null || watermark != null) {
                Bitmap drawable = frame.copy(Bitmap.Config.ARGB_8888, true);
                frame.recycle();
                frame = drawable;
                Canvas canvas = new Canvas(frame);
                int side = (isHorizontal ? frame.getHeight() : frame.getWidth()) / 4;
                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                if (logo != null) {
                    int h = side * logo.getHeight() / Math.max(1, logo.getWidth());
                    canvas.drawBitmap(logo, null, new Rect(0, 0, side, h), paint);
                }
                if (watermark != null) {
                    int h = side * watermark.getHeight() / Math.max(1, watermark.getWidth());
                    canvas.drawBitmap(watermark, null, new Rect(frame.getWidth() - side, frame.getHeight() - h,
                            frame.getWidth(), frame.getHeight()), paint);
                }
            }
            if (coverPath != null && !save(frame, coverPath)) {
                callback.onFail(videoPath, coverPath, frame.getWidth(), videoPath);
                return;
            }
            callback.onSuccess(frame);
        });
    }

    private static Bitmap grabFrame(String videoPath, long timeMs) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            return retriever.getFrameAtTime(timeMs * 1000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (RuntimeException e) {
            FormattedLogger.logError("CoverExtractor", "no frame from " + videoPath + ": " + e.getMessage());
            return null;
        } finally {
            StreamCloser.release(retriever);
        }
    }

    private static boolean save(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            FormattedLogger.logError("CoverExtractor", "cannot save " + path + ": " + e.getMessage());
            return false;
        } finally {
            StreamCloser.closeQuietly(out);
        }
    }
}
