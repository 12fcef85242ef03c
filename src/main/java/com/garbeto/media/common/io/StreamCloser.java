package com.garbeto.media.common.io;

import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;

import com.garbeto.media.codec.MediaCodecWrapper;
import com.garbeto.media.nier.FormattedLogger;

import java.io.Closeable;

/**
 * Releases streams, codecs and media readers. Null is ignored, and failures are only logged, so
 * these are safe in finally blocks.
 */
public class StreamCloser {

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception e) {
            FormattedLogger.logError("StreamCloser", "close failed: " + e.getMessage());
        }
    }

    /**
     * Stops the codec, then releases it.
     */
    public static void close(MediaCodecWrapper codec) {
        if (codec == null) {
            return;
        }
        codec.stopCodec();
        try {
            codec.releaseCodec();
        } catch (Exception e) {
            FormattedLogger.logError("StreamCloser", "release codec failed: " + e.getMessage());
        }
    }

    public static void close(MediaExtractor extractor) {
        if (extractor == null) {
            return;
        }
        try {
            extractor.release();
        } catch (Exception e) {
            FormattedLogger.logError("StreamCloser", "release extractor failed: " + e.getMessage());
        }
    }

    public static void release(MediaMetadataRetriever retriever) {
        if (retriever == null) {
            return;
        }
        try {
            retriever.release();
        } catch (Exception e) {
            FormattedLogger.logError("StreamCloser", "release retriever failed: " + e.getMessage());
        }
    }
}
