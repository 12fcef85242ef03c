/*
 * Forwards calls to one MediaCodec. Dequeue, queue, start, stop and flush catch any exception,
 * print and log it, and carry on, with the two dequeue methods returning -100. Other calls let
 * exceptions through. Each wrapper sits in a static list and count from construction until
 * releaseCodec.
 */
package com.garbeto.media.codec;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.garbeto.media.nier.FormattedLogger;

import java.nio.ByteBuffer;
import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class MediaCodecWrapper {
    /**
     * Number of wrappers built and not yet released.
     */
    private static int instanceCount;
    private static ArrayList<MediaCodecWrapper> instances = new ArrayList<MediaCodecWrapper>();
    private boolean encoder;
    private MediaCodec codec;

    /**
     * Construction registers the wrapper, so it stays in instances until releaseCodec.
     */
    public MediaCodecWrapper(MediaCodec codec, boolean encoder) {
        this.encoder = encoder;
        this.codec = codec;
        instanceCount++;
        instances.add(this);
    }

    public void configure(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
        codec.configure(format, surface, crypto, flags);
    }

    /**
     * -100 differs from the INFO_ status codes -1 to -3, so callers that take only non-negative
     * results as buffer indexes skip it.
     */
    public int dequeueInputBuffer(long timeout) {
        // -100 is returned when the codec throws
        int index = -100;
        try {
            index = codec.dequeueInputBuffer(timeout);
        } catch (Exception e) {
            e.printStackTrace();
            FormattedLogger.logError(e.getClass() + "," + e.getMessage());
            reportError(ExceptionType.EXCEPTION_DEQUEUE_INPUT.ordinal());
        }
        return index;
    }

    public void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
        try {
            codec.queueInputBuffer(index, offset, size, presentationTimeUs, flags);
        } catch (Exception e) {
            e.printStackTrace();
            FormattedLogger.logError(e.getClass() + "," + e.getMessage());
            reportError(ExceptionType.EXCEPTION_QUEUE_INPUT.ordinal());
        }
    }

    public int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeout) {
        // -100 is returned when the codec throws
        int index = -100;
        try {
            index = codec.dequeueOutputBuffer(info, timeout);
        } catch (Exception e) {
            e.printStackTrace();
            FormattedLogger.logError(e.getClass() + "," + e.getMessage());
            reportError(ExceptionType.EXCEPTION_DEQUEUE_OUTPUT.ordinal());
        }
        return index;
    }

    /**
     * Unlike the methods around it, exceptions here reach the caller.
     */
    public void releaseOutputBuffer(int index, boolean render) {
        codec.releaseOutputBuffer(index, render);
    }

    public ByteBuffer[] getInputBuffers() {
        return codec.getInputBuffers();
    }

    public ByteBuffer[] getOutputBuffers() {
        return codec.getOutputBuffers();
    }

    public MediaFormat getOutputFormat() {
        return codec.getOutputFormat();
    }

    public void startCodec() {
        try {
            codec.start();
        } catch (Exception e) {
            e.printStackTrace();
            FormattedLogger.logError(e.getClass() + "," + e.getMessage());
            reportError(ExceptionType.EXCEPTION_START.ordinal());
        }
    }

    public void stopCodec() {
        try {
            codec.stop();
        } catch (Exception e) {
            e.printStackTrace();
            FormattedLogger.logError(e.getClass() + "," + e.getMessage());
            reportError(ExceptionType.EXCEPTION_STOP.ordinal());
        }
    }

    public void flushCodec() {
        try {
            codec.flush();
        } catch (Exception e) {
            e.printStackTrace();
            FormattedLogger.logError(e.getClass() + "," + e.getMessage());
            reportError(ExceptionType.EXCEPTION_FLUSH.ordinal());
        }
    }

    /**
     * After this call, every method that touches codec throws NullPointerException.
     */
    public void releaseCodec() {
        if (codec != null) {
            codec.release();
        }
        instanceCount--;
        instances.remove(this);
        codec = null;
    }

    /**
     * Returns null below API 18; MediaCodec allows this only between configure and start.
     */
    public Surface createInputSurface() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return codec.createInputSurface();
        }
        return null;
    }

    /**
     * Does nothing below API 18; MediaCodec accepts it only for encoders fed through an input
     * surface.
     */
    public void signalEndOfInput() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            codec.signalEndOfInputStream();
        }
    }

    /**
     * The ordinal is what reportError receives.
     */
    enum ExceptionType {
        EXCEPTION_QUEUE_INPUT,
        EXCEPTION_DEQUEUE_INPUT,
        EXCEPTION_DEQUEUE_OUTPUT,
        EXCEPTION_FLUSH,
        EXCEPTION_STOP,
        EXCEPTION_START;
    }

    private void reportError(int exceptionType) {
    }
}
