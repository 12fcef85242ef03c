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
    private interface Release {
        void run() throws Exception;
    }

    public static void closeQuietly(Closeable closeable) {
        quietly(closeable, () -> closeable.close());
    }

    /**
     * Stops the codec, then releases it.
     */
    public static void close(MediaCodecWrapper codec) {
        quietly(codec, () -> {
            codec.stopCodec();
            codec.releaseCodec();
        });
    }

    public static void close(MediaExtractor extractor) {
        quietly(extractor, () -> extractor.release());
    }

    public static void release(MediaMetadataRetriever retriever) {
        quietly(retriever, () -> retriever.release());
    }

    private static void quietly(Object target, Release release) {
        if (target == null) {
            return;
        }
        try {
            release.run();
        } catch (Exception e) {
            FormattedLogger.logError("StreamCloser", "releasing " + target + " failed: " + e.getMessage());
        }
    }
}
