/*
 * Cuts clips out of an audio track and delivers them through a Callback2, either by copying
 * compressed samples straight from the extractor or by decoding and then re-encoding. start takes
 * the copy path through ExtractThread unless setDecodeOnly(true) was called or a speed below 0.9
 * was set. Otherwise it selects the audio track, builds a decoder and runs an AudioCutDecoder; its
 * PCM output is copied into an AudioEncoder thread, and the encoded output goes to the callback.
 * The encoder is built lazily from the decoder's output channel count and sample rate. setClips or
 * addClip must come before setListener, and the speed and decode-only settings must come before
 * start.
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
import com.garbeto.media.codec.AudioEncoder;
import com.garbeto.media.codec.CodecCallback;
import com.garbeto.media.codec.CodecData;
import com.garbeto.media.codec.MediaCodecFactory;
import com.garbeto.media.codec.MediaCodecWrapper;
import com.garbeto.media.configuration.AudioConfiguration;
import com.garbeto.media.facade.MetaDataBuilder;
import com.garbeto.media.shortvideo.audio.DecodeListener;
import com.garbeto.media.utils.ErrorReporter;
import com.garbeto.media.utils.MediaUtil;

import java.nio.ByteBuffer;
import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AudioTransformer {
    private ArrayList<Clip> clips;
    private MediaExtractor extractor;

    /**
     * Set by either prepare step on failure; startCutDecoder then reports onFinished(false)
     * instead of starting.
     */
    private boolean hasError = false;
    /**
     * Only ever set to true, so a later setSpeed at normal speed does not switch back to the copy
     * path.
     */
    private boolean slowed = false;
    private boolean decodeOnly = false;
    private boolean encoderReady = false;
    private boolean cutStarted = false;
    private float speed = 1.0f;

    /**
     * These start as the source track's values and are replaced by the decoder's output format
     * before the encoder is built.
     */
    private int channelCount;
    private int sampleRate;

    private ExtractThread extractThread;
    private AudioCutDecoder cutDecoder;
    private MediaCodecWrapper decoder;
    private MediaCodecWrapper encoder;

    private AudioEncoder cutEncodeThread;

    private MediaFormat trackFormat;
    private MediaFormat encodeFormat;

    private Callback2 listener;

    public AudioTransformer(MediaExtractor extractor, MediaFormat trackFormat) {
        this.extractor = extractor;
        this.trackFormat = trackFormat;
    }

    /**
     * Replaces the clip list with a single clip rather than appending one.
     */
    public void addClip(long startTimeMs, long endTimeMs) {
        ArrayList<Clip> clips = new ArrayList<>();
        Clip clip = new Clip(startTimeMs, endTimeMs);
        clips.add(clip);
        setClips(clips);
    }

    public void setClips(ArrayList<Clip> clips) {
        this.clips = clips;
        // A new ExtractThread is built on each call, so any listener given earlier must be passed
        // again through setListener.
        extractThread = new ExtractThread(extractor, trackFormat, clips);
    }

    public void setListener(Callback2 listener) {
        this.listener = listener;
        extractThread.setListener(listener);
    }

    public void setDecodeOnly(boolean decodeOnly) {
        this.decodeOnly = decodeOnly;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        // Example: 0.5 sets slowed and selects the decode path; 1.0 or 1.5 leave the transformer
        // on the copy path.
        if (this.speed < 0.9f) {
            this.slowed = true;
        }
    }

    public void start() {
        if (!this.slowed && !decodeOnly) {
            extractThread.start();
        } else {
            prepareDecoder();
            startCutDecoder();
        }
    }

    private void prepareDecoder() {
        int audioTrackIndex = -1;
        try {
            // A thrown exception is reported as error 2705 and marks the transformer failed; a
            // result of -1 (no audio track) also marks it failed.
            audioTrackIndex = MediaUtil.getAndSelectAudioTrackIndex(extractor);
        } catch (Exception e) {
            FormattedLogger.logError(e.getMessage());
            e.printStackTrace();
            ErrorReporter.report("EffectNormalPlayer", "prepareInternal", 2705, e.getClass() + "," + e.getMessage());
            hasError = true;
            return;
        }
        if (audioTrackIndex == -1) {
            FormattedLogger.logDebug("AudioTransformer", "prepareDecoder fail, no track");
            hasError = true;
            return;
        }
        trackFormat = extractor.getTrackFormat(audioTrackIndex);
        channelCount = trackFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        sampleRate = trackFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);

        try {
            // On failure any partly built decoder is released and hasError is set, so
            // startCutDecoder ends with onFinished(false).
            decoder = MediaCodecFactory.createSurfaceDecoder(trackFormat, null);
        } catch (Exception e) {
            FormattedLogger.logError("AudioTransformer", Log.getStackTraceString(e));
            if (decoder != null) {
                decoder.releaseCodec();
            }
            FormattedLogger.logDebug("AudioTransformer", "prepareDecoder fail, can not init audio decode MediaCodec");
            hasError = true;
        }
    }

    private void prepareEncoder() {
        // Prevents a second encoder from being built when getEncoder is called again.
        if (encoderReady) {
            return;
        }
        AudioConfiguration config = MediaUtil.createAudioEncodeConfiguration(sampleRate, channelCount);
        encodeFormat = MediaUtil.getAudioEncodeFormat(config);
        try {
            this.encoder = MediaCodecFactory.createAudioEncoder(config);
            encoderReady = true;
        } catch (Exception e) {
            FormattedLogger.logError("AudioTransformer", Log.getStackTraceString(e));
            if (encoder != null) {
                encoder.releaseCodec();
            }
            FormattedLogger.logDebug("AudioTransformer", "prepareEncoder fail, can not init encode MediaCodec");
            hasError = true;
        }
    }

    private void startCutDecoder() {
        if (hasError) {
            if (listener != null) {
                listener.onFinished(false);
            }
            return;
        }
        // Looping is off, so each clip is decoded once; the decoder's callbacks run on its
        // DecodeThread.
        cutDecoder = new AudioCutDecoder(decoder, extractor);
        cutDecoder.setListener(decodeListener);
        cutDecoder.setClips(clips);
        cutDecoder.setLoop(false);
        cutDecoder.start();
    }

    private void startCutEncodeThread() {
        // Called from both onFormatChanged and onBuffer, so whichever arrives first starts
        // encoding; both run on the decoder's output thread, so this flag alone keeps it to one
        // encoder thread.
        if (cutStarted) {
            return;
        }
        cutEncodeThread = new AudioEncoder(this::getEncoder, "AudioCut");
        cutEncodeThread.setListener(encodeListener);
        cutEncodeThread.start();
        cutStarted = true;
    }

    /**
     * The encoder is built from channelCount and sampleRate as they stand when AudioEncoder asks
     * for it. Null when it cannot be created, which AudioEncoder reports as error 1001.
     */
    private MediaCodecWrapper getEncoder() {
        prepareEncoder();
        if (encoder != null) {
            encoder.startCodec();
        }
        return encoder;
    }

    /**
     * Copies compressed samples for each clip without decoding them.
     */
    private static class ExtractThread extends Thread {
        private ArrayList<Clip> clips;
        private MediaExtractor extractor;
        private MediaCodec.BufferInfo bufferInfo;
        private MediaFormat trackFormat;
        private Callback2 listener;
        ThreadLogger logger = new ThreadLogger(this.getClass().getName());
        private boolean stopped;

        ExtractThread(MediaExtractor extractor, MediaFormat trackFormat, ArrayList<Clip> clips) {
            this.extractor = extractor;
            this.trackFormat = trackFormat;
            this.clips = clips;
            bufferInfo = new MediaCodec.BufferInfo();
        }

        void setListener(Callback2 listener) {
            this.listener = listener;
        }

        private boolean extractClip(long startTimeUs, long endTimeUs, boolean last, long encodeStartTime) {
            extractor.seekTo(startTimeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            // One 5 KiB heap buffer is reused for every sample of the clip.
            int maxBufferSize = 5 * 1024;
            ByteBuffer buffer = ByteBuffer.allocate(maxBufferSize);
            boolean done = false;

            // start becomes the time of the first sample after the sync seek, which may lie before
            // startTimeUs; rebased timestamps are measured from it.
            long start = -1;
            do {
                int sampleSize = extractor.readSampleData(buffer, 0);
                long presentationTimeUs = extractor.getSampleTime();
                if (start == -1) start = presentationTimeUs;
                bufferInfo.size = sampleSize;
                bufferInfo.offset = 0;
                bufferInfo.presentationTimeUs = presentationTimeUs;
                // A sample past endTimeUs ends this clip: the last clip reports onFinished and
                // returns true, and any other returns false so run moves on.
                boolean oversize = presentationTimeUs > endTimeUs;
                if (oversize) {
                    if (last) {
                        if (listener != null) {
                            listener.onFinished(stopped);
                        }
                        return true;
                    }
                    return false;
                } else {
                    if (listener != null) {
                        if (presentationTimeUs >= startTimeUs) {
                            // Several clips are laid end to end from encodeStartTime; a single
                            // clip starting at 0 is shifted to start near zero; a single clip
                            // starting later keeps its source timestamps.
                            if (clips.size() > 1) {
                                // Example: encodeStartTime 2,000,000, first sample after the seek
                                // at 4,950,000 and current sample 5,000,000 give 2,050,000.
                                bufferInfo.presentationTimeUs = encodeStartTime + (presentationTimeUs - start);
                            } else if (startTimeUs == 0) {
                                bufferInfo.presentationTimeUs = presentationTimeUs - start;
                            }
                            // The same buffer and BufferInfo objects are reused for each sample,
                            // so the receiver must consume them before returning.
                            listener.onBuffer(buffer, bufferInfo);
                        }
                    }
                }
                // Running out of track samples reports onFinished and returns true even when clips
                // remain, which ends run.
                done = !extractor.advance() || stopped;
            } while (!done);

            if (listener != null) {
                listener.onFinished(stopped);
            }
            return true;
        }

        @Override
        public void run() {
            logger.log("start run");
            if (listener != null) {
                // The source track format goes out first because these buffers are still
                // compressed in that format.
                listener.onFormatChanged(trackFormat);
            }

            int numClips = clips.size();
            long encodeStartTime = 0;
            for (int i = 0; i < numClips; i++) {
                Clip c = clips.get(i);
                if (extractClip(c.start, c.end, i == numClips - 1, encodeStartTime)) {
                    break;
                }
                // Offsets accumulate as end minus start, the same way as in AudioCutDecoder's
                // input thread.
                encodeStartTime += c.end - c.start;
            }
            logger.log("end run");
            logger.finish();
        }
    }

    private DecodeListener decodeListener = new DecodeListener() {
        @Override
        public void onBuffer(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
            startCutEncodeThread();

            // The codec buffer is narrowed to its valid range and copied into a new heap buffer,
            // because DecodeThread hands it back to the codec as soon as this method returns; the
            // copy gets offset 0.
            buffer.position(bufferInfo.offset);
            buffer.limit(bufferInfo.offset + bufferInfo.size);

            byte[] data = new byte[bufferInfo.size];
            buffer.get(data);
            ByteBuffer dst;
            dst = ByteBuffer.allocate(data.length);
            dst.position(0);
            dst.limit(data.length);
            dst.put(data);
            dst.flip();

            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            // Flags are carried over, so the end-of-stream flag on the decoder's last buffer
            // reaches the encoder thread's queue.
            info.set(0, data.length, bufferInfo.presentationTimeUs, bufferInfo.flags);

            try {
                cutEncodeThread.queueData(dst, info);
            } catch (InterruptedException e) {
                FormattedLogger.logError(e.getMessage());
                e.printStackTrace();
            }
        }

        @Override
        public void onFormatChanged(MediaFormat format) {
            FormattedLogger.logDebug("AudioTransformer", "on decode format change=" + format);
            MetaDataBuilder.getInstance().put("audio_trans", "audio-for-chg", format.toString());
            // These are updated before startCutEncodeThread so the lazily built encoder matches
            // the decoded PCM.
            channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            startCutEncodeThread();
        }

        @Override
        public void onEndOfStream(boolean stopped) {
            // Only logged; completion reaches the caller through encodeListener.onFinished.
            FormattedLogger.logDebug("AudioTransformer", "audio decode finished.");
        }
    };

    private CodecCallback encodeListener = new CodecCallback() {
        @Override
        public void onFormatChanged(MediaFormat format) {
            if (listener != null) {
                listener.onFormatChanged(format);
            }
        }

        @Override
        public void onDataReady(CodecData data) {
            if (listener != null) {
                listener.onBuffer(data.getByteBuffer(), data.getBufferInfo());
            }
        }

        @Override
        public void onError(String module, String method, int error_code, String msg) {
            // The error is reported, then passed to the caller as a finish with stopped false.
            ErrorReporter.report(module, method, error_code, msg);
            onFinished(false);
        }

        @Override
        public void onFinished(boolean stopped) {
            if (listener != null) {
                listener.onFinished(stopped);
            }
        }
    };

    /**
     * Receives either compressed source samples with the track format (copy path) or encoder
     * output with the encoder's format (decode path).
     */
    public interface Callback2 {
        void onFormatChanged(MediaFormat format);

        void onBuffer(ByteBuffer buffer, MediaCodec.BufferInfo info);

        void onFinished(boolean stopped);
    }
}
