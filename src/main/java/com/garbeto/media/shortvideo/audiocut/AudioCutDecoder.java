/*
 * Decodes chosen time ranges of one extractor track with a MediaCodec and hands the decoded output
 * to a DecodeListener. An InputThread seeks to each clip and feeds its compressed samples to the
 * codec, shifting timestamps so the clips play back to back, and queues end of stream after the
 * last clip. A DecodeThread drains the same codec, reports format changes and buffers, then stops
 * and releases the codec on end of stream. setClip or setClips, and setListener, belong before
 * start, because the threads read the clip list and listener once running; the input side releases
 * the extractor and the output side releases the codec.
 */
package com.garbeto.media.shortvideo.audiocut;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.garbeto.media.nier.FormattedLogger;
import com.garbeto.media.common.log.ThreadLogger;
import com.garbeto.media.codec.MediaCodecWrapper;
import com.garbeto.media.shortvideo.audio.DecodeListener;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * 音频裁剪解码类
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AudioCutDecoder {

    /**
     * Shared by both threads: the input side only queues input buffers and the output side only
     * drains output buffers.
     */
    private MediaCodecWrapper decoder;
    private InputThread inputThread;
    private DecodeThread outputThread;

    /**
     * TAG appears only in the creation log line.
     */
    public AudioCutDecoder(String TAG, MediaCodecWrapper decoder, MediaExtractor extractor) {
        this.decoder = decoder;
        inputThread = new InputThread(decoder, extractor);
        outputThread = new DecodeThread(decoder);
        FormattedLogger.logDebug("Audio Cut Decoder(%s) created", new Object[]{TAG});
    }

    public AudioCutDecoder(MediaCodecWrapper decoder, MediaExtractor extractor) {
        this(null, decoder, extractor);
    }

    /**
     * Replaces any clip list with a one-element list.
     */
    public void setClip(long startTimeMs, long endTimeMs) {
        ArrayList<Clip> clips = new ArrayList<>();
        Clip clip = new Clip(startTimeMs, endTimeMs);
        clips.add(clip);
        setClips(clips);
    }

    public void setClips(ArrayList<Clip> clips) {
        inputThread.setClips(clips);
    }

    public void setLoop(boolean loop) {
        inputThread.setLoop(loop);
    }

    /**
     * The codec is started before either thread, because both begin dequeuing buffers at once.
     */
    public void start() {
        decoder.startCodec();
        inputThread.start();
        outputThread.start();
    }


    public void setListener(DecodeListener listener) {
        outputThread.setListener(listener);
    }

    /**
     * Input is joined first, then output; an interrupt while waiting is logged and the next join
     * still runs, so the method can return before both threads are done.
     */
    public void waitUntilFinished() {
        if (null != inputThread) {
            try {
                inputThread.join();
            } catch (InterruptedException e) {
                FormattedLogger.logError("AudioCutDecoder", "waitUnitFinish error:" + Log.getStackTraceString(e));
            }
        }
        if (null != outputThread) {
            try {
                outputThread.join();
            } catch (InterruptedException e) {
                FormattedLogger.logError("AudioCutDecoder", "waitUnitFinish error:" + Log.getStackTraceString(e));
            }
        }
    }


    /**
     * Feeds each clip's compressed samples into the decoder input in order, and stops after the
     * first clip whose decodeClip returns true.
     */
    private static class InputThread extends Thread {
        private ArrayList<Clip> clips;
        private volatile boolean stopRequested;
        private volatile boolean loopEnabled;
        private MediaExtractor extractor;
        private MediaCodecWrapper decoder;
        ThreadLogger logger = new ThreadLogger(this.getClass().getName());
        /**
         * Output timestamp of the last sample read, rewritten for each sample by decodeClip.
         */
        private long presentationTime;

        InputThread(MediaCodecWrapper decoder, MediaExtractor extractor) {
            super();
            this.decoder = decoder;
            this.extractor = extractor;
        }

        void setClips(ArrayList<Clip> clips) {
            this.clips = clips;
        }

        public void setLoop(boolean enable) {
            loopEnabled = enable;
        }


        /**
         * Waits for a free input buffer with repeated timed dequeues, then queues an empty buffer
         * with the end-of-stream flag so the DecodeThread can finish; it is used when the last
         * clip fails. Exceptions are logged, not thrown.
         */
        private void queueEndOfStream(int timeoutUs) {
            try {
                int index = -1;
                while (index < 0 && !stopRequested) {
                    index = decoder.dequeueInputBuffer(timeoutUs);
                }
                if (index >= 0) {
                    decoder.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                }
            } catch (Exception e) {
                FormattedLogger.logError("AudioCutDecoder", "queue end of stream error:" + Log.getStackTraceString(e));
            }
        }

        /**
         * Returns true once end of stream has been queued and the extractor released, which ends
         * run(); false moves on to the next clip, also after an exception in a clip that is not
         * the last.
         */
        private boolean decodeClip(long startTimeUs, long endTimeUs, long duration, boolean last, long encodeStartTime) {
            // Seeking to the previous sync sample lets decoding start on a key frame; samples
            // between it and the clip start are later queued empty instead of as data.
            extractor.seekTo(startTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            ByteBuffer[] inputBuffers = decoder.getInputBuffers();
            boolean sawInputEOS = false;
            // deltaTime adds the length of each finished loop pass so timestamps keep rising
            // across passes; bookmark holds the last positive sample time, which gives that
            // length.
            long deltaTime = 0;
            long presentationTimeUs = 0;
            long bookmark = 0;
            final int TIMEOUT_US = 12000;
            try {
                while (!sawInputEOS && !stopRequested) {
                    // A negative index means no input buffer freed within 12 ms, and the loop
                    // tries again.
                    int inputBufIndex = decoder.dequeueInputBuffer(TIMEOUT_US);
                    if (inputBufIndex >= 0) {
                        ByteBuffer dstBuf = inputBuffers[inputBufIndex];
                        dstBuf.clear();
                        int sampleSize = extractor.readSampleData(dstBuf, 0);
                        // getSampleTime returns -1 when no sample is left, which the range check
                        // below rejects.
                        presentationTimeUs = extractor.getSampleTime();
                        if (presentationTimeUs > 0) {
                            bookmark = presentationTimeUs;
                        }
                        // Output time equals the clip's offset plus the time since the clip start
                        // plus earlier loop passes. With encodeStartTime 3,000,000, start
                        // 2,000,000 and sample 2,500,000 on the first pass, it is 3,500,000.
                        presentationTime = encodeStartTime + presentationTimeUs + deltaTime - startTimeUs;
                        // Time elapsed inside this clip across loop passes; it is compared with
                        // duration to cap the clip's output.
                        long tempPresentationTimeUs = presentationTimeUs + deltaTime - startTimeUs;
                        boolean shouldExtract = false;
                        if (tempPresentationTimeUs < duration) {
                            // Example: with start 2,000,000, end 5,000,000 and looping off, a
                            // sample at 5,020,000 fails this test, so shouldExtract stays false
                            // and the clip ends below.
                            if (presentationTimeUs < endTimeUs && presentationTimeUs >= 0) {
                                shouldExtract = true;
                            } else if (loopEnabled) {
                                // On looping, the dequeued buffer goes back empty, the extractor
                                // rewinds to the clip start, and deltaTime grows by bookmark minus
                                // start, e.g. 4,980,000 - 2,000,000 = 2,980,000.
                                decoder.queueInputBuffer(inputBufIndex, 0, 0, 0L, 0);
                                extractor.seekTo(startTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                                deltaTime += (bookmark - startTimeUs);
                                FormattedLogger.logDebug("AudioCutDecoder", "Input audio going to loop");
                                continue;
                            } else {
                                shouldExtract = false;
                            }
                        } else {
                            shouldExtract = false;
                        }
                        int sampleFlags = 0;
                        if (extractor.getSampleFlags() > 0) {
                            sampleFlags = extractor.getSampleFlags();
                        }
                        // advance runs before the current sample is queued; false from it means
                        // the track has no more samples.
                        sawInputEOS = !extractor.advance() || stopRequested;
                        if (sawInputEOS) {
                            // If we are allowing loop, then we should decode one more time.
                            if (loopEnabled && (!stopRequested)) {
                                decoder.queueInputBuffer(inputBufIndex, 0, 0, 0L, 0);
                                extractor.seekTo(startTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                                deltaTime += (bookmark - startTimeUs);
                                sawInputEOS = false;
                                continue;
                            } else {
                                // Without looping, the buffer goes in empty with the end-of-stream
                                // flag, the extractor is released, and true stops run from
                                // visiting further clips.
                                decoder.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                FormattedLogger.logDebug("AudioCutDecoder", "Input audio finish");
                                extractor.release();
                                return true;
                            }
                        }
                        if (shouldExtract) {
                            // Empty samples, and samples before the clip start left over from the
                            // sync seek, are queued as empty buffers with no flags, so the
                            // dequeued buffer is always handed back.
                            if (sampleSize > 0 && presentationTimeUs >= startTimeUs) {
                                decoder.queueInputBuffer(inputBufIndex, 0, sampleSize, presentationTime, sampleFlags);
                            } else {
                                decoder.queueInputBuffer(inputBufIndex, 0, 0, 0L, 0);
                            }
                        } else {
                            // if decoded frame is not enough while clips done, end it.
                            // 当只有一个裁剪片段的时候，也会走该方法
                            if (last) {
                                decoder.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                extractor.release();
                                return true;
                            }
                            // Any clip other than the last returns its buffer empty and breaks
                            // out, so run continues with the next clip at a later encodeStartTime.
                            decoder.queueInputBuffer(inputBufIndex, 0, 0, 0L, 0);
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                FormattedLogger.logError(e.getMessage());
                e.printStackTrace();
                FormattedLogger.logError("AudioCutDecoder", "error in AudioCutDecocder.InputThread.decodeOneClipTime");
                // After an exception the last clip still queues end of stream so the output side
                // can finish; any other clip returns false and run tries the next.
                if (last) {
                    queueEndOfStream(TIMEOUT_US);
                    extractor.release();
                    return true;
                }
                return false;
            }
            return false;
        }

        @Override
        public void run() {
            logger.log("start run");
            int numClips = clips.size();
            long encodeStartTime = 0;
            for (int i = 0; i < numClips; i++) {
                Clip c = clips.get(i);
                if (decodeClip(c.start, c.end, c.duration, i == numClips - 1, encodeStartTime)) {
                    break;
                }
                // Each clip's output starts where the earlier ones ended: encodeStartTime grows by
                // end minus start, so clips (0, 2,000,000) and (5,000,000, 6,000,000) give the
                // second clip an offset of 2,000,000. An empty list queues nothing, not even end
                // of stream.
                encodeStartTime += c.end - c.start;
            }
            logger.log("end run");
            logger.finish();
        }
    }


    /**
     * Drains decoded output from the shared codec and owns its shutdown.
     */
    private static class DecodeThread extends Thread {
        private DecodeListener listener;
        private MediaCodecWrapper decoder;

        private MediaCodec.BufferInfo bufferInfo;
        private volatile boolean stopRequested;
        ThreadLogger logger = new ThreadLogger(this.getClass().getName());

        DecodeThread(MediaCodecWrapper decoder) {
            super();
            this.decoder = decoder;
            bufferInfo = new MediaCodec.BufferInfo();
        }

        void setListener(DecodeListener listener) {
            this.listener = listener;
        }


        @Override
        public void run() {
            logger.log("start run");
            boolean sawOutputEOS = false;
            // The output buffer array is fetched once and refreshed only when the codec reports
            // INFO_OUTPUT_BUFFERS_CHANGED.
            ByteBuffer[] decoderOutputBuffers = decoder.getOutputBuffers();
            final int TIMEOUT_US = 12000;
            while (!sawOutputEOS) {
                if (stopRequested) {
                    sawOutputEOS = true;
                    if (listener != null) {
                        listener.onEndOfStream(stopRequested);
                    }
                    FormattedLogger.logDebug("AudioCutDecoder", "Decode finish");
                    decoder.stopCodec();
                    decoder.releaseCodec();
                    break;
                } else {
                    // Other negative results, such as a 12 ms timeout, fall to the default case
                    // and the loop polls again.
                    int outputBufferIndex = decoder.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);

                    if (outputBufferIndex < 0) {
                        switch (outputBufferIndex) {
                            case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                                decoderOutputBuffers = decoder.getOutputBuffers();
                                break;
                            case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                                MediaFormat format = decoder.getOutputFormat();
                                if (listener != null) {
                                    listener.onFormatChanged(format);
                                }
                                break;
                            default:
                                break;
                        }
                        continue;
                    }

                    // Codec configuration data goes back to the codec without reaching the
                    // listener.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        decoder.releaseOutputBuffer(outputBufferIndex, false);
                        continue;
                    }

                    ByteBuffer buffer = decoderOutputBuffers[outputBufferIndex];
                    // The listener must use the buffer before returning, because the buffer goes
                    // back to the codec right after and may be overwritten.
                    if (listener != null) {
                        listener.onBuffer(buffer, bufferInfo);
                    }
                    decoder.releaseOutputBuffer(outputBufferIndex, false);

                    // The end-of-stream buffer is itself passed to onBuffer first; then
                    // onEndOfStream fires and this thread stops and releases the codec, so nothing
                    // may use the decoder afterwards.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        sawOutputEOS = true;
                        if (listener != null) {
                            listener.onEndOfStream(stopRequested);
                        }
                        FormattedLogger.logDebug("AudioCutDecoder", "Decode finish");
                        decoder.stopCodec();
                        decoder.releaseCodec();
                        break;
                    }
                }
            }
            logger.log("end run");
            logger.finish();
        }
    }

}
