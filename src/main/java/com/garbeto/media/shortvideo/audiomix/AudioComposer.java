/*
 * Mixes a video's original audio track with a background music clip and re-encodes the result,
 * handing encoded buffers to a ComposeListener. prepare() picks the audio track and creates its
 * decoder; start() runs an AudioCutDecoder over the first durationMs of that track. The first
 * decoder output or format change sets up an AudioResampler that writes the music, converted to
 * the track's rate and channel count, into a temp file. Each decoded PCM chunk is converted to the
 * encoder's channel count, mixed with the same number of bytes read from that temp file (rewinding
 * at its end), and queued to the AudioEncoder in slices no bigger than its max input size. The
 * shared state field gates every callback and ends as ERROR, INTERRUPT or FINISHED_COMPOSE.
 */
package com.garbeto.media.shortvideo.audiomix;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.garbeto.media.configuration.AudioConfiguration;
import com.garbeto.media.nier.FormattedLogger;
import com.garbeto.media.nier.NierConfig;
import com.garbeto.media.codec.AudioEncoder;
import com.garbeto.media.codec.CodecCallback;
import com.garbeto.media.codec.CodecData;
import com.garbeto.media.codec.MediaCodecFactory;
import com.garbeto.media.codec.MediaCodecWrapper;
import com.garbeto.media.common.io.StreamCloser;
import com.garbeto.media.facade.MetaDataBuilder;
import com.garbeto.media.shortvideo.audio.DecodeListener;
import com.garbeto.media.shortvideo.audiocut.AudioCutDecoder;
import com.garbeto.media.shortvideo.data.BufferData;
import com.garbeto.media.shortvideo.timeline.ClipInfo;
import com.garbeto.media.utils.ErrorReporter;
import com.garbeto.media.utils.MediaUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * @description 音频采样分两种情形
 * 1. 原音轨->解码->混音->编码
 * 2. 背景音乐->解码->重采样
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AudioComposer {
    private ComposeListener listener;
    private MediaExtractor extractor;
    private String originPath;
    private ClipInfo bgMusic;
    /**
     * Also the clip end given to the decoder (times 1000 for microseconds) and the scale used for
     * encode progress.
     */
    private long durationMs;//需要生成的时长，ms

    private AudioCutDecoder audioDecoder;//原音轨解码
    private AudioResampler musicResampler;//背景音乐采样
    private AudioEncoder encoder;//合成编码
    private MediaFormat outputFormat;//编码输出的格式
    private MediaCodecWrapper decodeCodec;

    /**
     * Gates the callbacks: onBuffer does nothing once ERROR or FINISHED_DECODER is set, and
     * startEncode and prepareMusicDecoder bail out on ERROR.
     */
    private ComposeState state;
    private int sampleRate;
    private int channelCount;
    /**
     * Stays -1 until startEncode reads KEY_MAX_INPUT_SIZE from the encode format; queueChunked
     * refuses to queue while it is still negative.
     */
    private int maxInputBufferSize = -1;
    /**
     * Temp file that the resampler fills with converted music; tempInputStream reads it back
     * inside onBuffer and is reopened from the start whenever it reaches end of file.
     */
    private String tempFilePath;
    private FileInputStream tempInputStream;
    /**
     * Weights applied to the original and music samples in AudioConverter.mixPcm; weighted sums
     * outside the 16-bit range are clamped.
     */
    private float originVolume = 1.0f;
    private float musicVolume = 1.0f;
    private long resampleStartMs;
    /**
     * Once-only guards, so the per-buffer calls that prepare and start the resampler and start the
     * encoder do their work a single time.
     */
    private boolean musicPrepared = false;
    private boolean musicStarted = false;
    private boolean encoderStarted = false;

    /**
     * Only stores inputs and logs; bgMusic is dereferenced here, so it must be non-null. Nothing
     * is opened until prepare().
     */
    public AudioComposer(String originPath, MediaExtractor extractor, ClipInfo bgMusic, long durationMs) {
        this.originPath = originPath;
        this.extractor = extractor;
        this.bgMusic = bgMusic;
        this.durationMs = durationMs;
        this.state = ComposeState.INIT;
        FormattedLogger.logDebug("AudioComposerFile", "AudioCompose Origin(%s) X Music(%s)", originPath, bgMusic.path);
    }

    public enum ComposeState {
        INIT,//初始化
        PREPARED,//准备就绪
        RUNNING,//正在执行
        ERROR,//异常
        INTERRUPT,//中断
        FINISHED_DECODER,//解码完成 (编码可能还需进行一些时间)
        FINISHED_COMPOSE,//合成完成
    }

    public void setListener(ComposeListener listener) {
        this.listener = listener;
    }

    public void setVolume(float originVolume, float musicVolume) {
        this.originVolume = originVolume;
        this.musicVolume = musicVolume;
    }

    public void prepare() {
        prepareAudioDecoder();
    }

    /**
     * Selects the extractor's audio track and records its sample rate and channel count, which
     * later shape the resampled music and the encoder config. An exception while finding the track
     * leaves the index at -1 and ends in ERROR without a listener call; a codec creation failure
     * does notify the listener with type 1201.
     */
    private void prepareAudioDecoder() {
        int audioTrackIndex = -1;
        try {
            audioTrackIndex = MediaUtil.getAndSelectAudioTrackIndex(extractor);
        } catch (Exception e) {
            FormattedLogger.logError(e.getMessage());
            e.printStackTrace();
            ErrorReporter.report("AudioComposerFile", "prepareAudioDecoder", 2705, e.getClass() + "," + e.getMessage());
        }
        if (audioTrackIndex == -1) {
            FormattedLogger.logDebug("AudioComposerFile", "prepareAudioDecoder fail, no track");
            state = ComposeState.ERROR;
            return;
        }
        MediaFormat audioMediaFormat = extractor.getTrackFormat(audioTrackIndex);
        sampleRate = audioMediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        channelCount = audioMediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        try {
            decodeCodec = MediaCodecFactory.createSurfaceDecoder(audioMediaFormat, null);
            state = ComposeState.PREPARED;
        } catch (Exception e) {
            FormattedLogger.logError("AudioComposerFile", Log.getStackTraceString(e));
            if (decodeCodec != null) {
                decodeCodec.releaseCodec();
            }
            FormattedLogger.logDebug("AudioComposerFile", "prepareAudioDecoder fail, can not init audio decode MediaCodec");
            if (listener != null) {
                listener.onError("AudioComposerFile", "prepareAudioDecoder", 1201, "createAudioDecoderError:" + audioMediaFormat);
            }
            state = ComposeState.ERROR;
        }
    }

    /**
     * Called from every decoded buffer and format change, so musicPrepared makes it a one-time
     * setup. The resampler targets the current channelCount and sampleRate and the clip's start
     * and end times, writing into a new temp file; a null path skips the existence check.
     */
    private void prepareMusicDecoder() {
        if (musicPrepared) {
            return;
        }
        if (bgMusic == null) {
            state = ComposeState.ERROR;
            return;
        }
        if (bgMusic.path != null) {
            if (!(new File(bgMusic.path).exists())) {
                state = ComposeState.ERROR;
                if (listener != null) {
                    listener.onError("AudioComposerFile", "prepareMusicDecoder", 1201, "bgMusic:" + bgMusic.path + " not exists");
                }
                return;
            }
        }
        // An earlier failure, such as a missing audio track, also stops music setup here.
        if (state == ComposeState.ERROR) {
            return;
        }
        tempFilePath = NierConfig.createFile("audio");
        if (TextUtils.isEmpty(tempFilePath)) {
            state = ComposeState.ERROR;
            return;
        }
        musicResampler = new AudioResampler(bgMusic.path, tempFilePath, channelCount, sampleRate, bgMusic.startTime, bgMusic.endTime);
        musicResampler.setListener(resampleCallback);
        musicResampler.prepare();
        if (!musicResampler.isPrepared()) {
            if (listener != null) {
                listener.onError("AudioComposerFile", "prepareMusicDecoder", 1201, "mMusicDecodeResample.prepare error");
            }
            state = ComposeState.ERROR;
        } else {
            musicPrepared = true;
        }
    }

    /**
     * Does nothing unless prepare() reached PREPARED; the state becomes RUNNING only after the
     * decoder has been started.
     */
    public void start() {
        FormattedLogger.logDebug("AudioComposerFile", "Start. mDurationMs = " + durationMs + ", mBgMusic.startTimeMs = " + bgMusic.startTime + ", mBgMusic.endTimeMs = " + bgMusic.endTime);
        if (state != ComposeState.PREPARED) {
            FormattedLogger.logDebug("AudioComposerFile", "Composer haven't prepared before.");
            return;
        }
        startAudioDecode();
        state = ComposeState.RUNNING;
    }

    private void startAudioDecode() {
        audioDecoder = new AudioCutDecoder(originPath, decodeCodec, extractor);
        audioDecoder.setListener(decodeCallback);
        // Clip bounds are in microseconds: a durationMs of 15000 becomes an end of 15,000,000.
        audioDecoder.setClip(0, durationMs * 1000);
        audioDecoder.setLoop(true);
        audioDecoder.start();
    }

    /**
     * Starts the resampler at most once and stamps resampleStartMs, which the finish callback uses
     * to log how long resampling took. A null resampler, from failed music setup, leaves
     * musicStarted false.
     */
    private void startMusicResample() {
        if (musicStarted) {
            return;
        }
        if (musicResampler != null) {
            resampleStartMs = System.currentTimeMillis();
            musicResampler.start();
            musicStarted = true;
        }
    }

    /**
     * Called right after startMusicResample on each decoded buffer and format change; it forwards
     * to the resampler's stop().
     */
    private void pauseMusicResample() {
        if (musicResampler != null) {
            musicResampler.stop();
        }
    }

    /**
     * Reached from the first decoded buffer and from the resampler's finish or error callback;
     * encoderStarted limits the encoder to a single start. The config comes from the current
     * sample rate and channel count, and the music file is opened only when it already holds data,
     * so an empty file means the original audio is encoded unmixed.
     */
    private void startEncode(String from) {
        FormattedLogger.logDebug("%s begin to work", new Object[]{from});
        if (encoderStarted) {
            return;
        }
        if (state == ComposeState.ERROR) {
            return;
        }
        AudioConfiguration audioConfig = MediaUtil.createAudioEncodeConfiguration(sampleRate, channelCount);
        outputFormat = MediaUtil.getAudioEncodeFormat(audioConfig);
        maxInputBufferSize = outputFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
        if (maxInputBufferSize <= 0) {
            if (listener != null) {
                listener.onError("AudioComposerFile", "startEncode", 1201, "mMaxInputBufferSize error:" + maxInputBufferSize);
                return;
            }
        }
        // The encoder receives createEncoder as a factory rather than a ready codec.
        encoder = new AudioEncoder(() -> createEncoder(audioConfig), "AudioComposer");
        encoder.setListener(encodeCallback);
        try {
            // Any failure here, including a temp path that was never created, returns before
            // encoder.start(), leaving encoderStarted false so a later call runs this setup again.
            File tempFile = new File(tempFilePath);
            if (tempFile.length() > 0) {
                tempInputStream = new FileInputStream(tempFile);
            }
        } catch (Exception ioe) {
            FormattedLogger.logError("AudioComposerFile", Log.getStackTraceString(ioe));
            StreamCloser.closeQuietly(tempInputStream);
            return;
        }
        encoder.start();
        encoderStarted = true;
    }

    /**
     * Creates and starts the codec; on failure it releases any half-built codec, reports error
     * 1201 to the listener, sets ERROR and returns null.
     */
    private MediaCodecWrapper createEncoder(AudioConfiguration audioConfig) {
        MediaCodecWrapper wrapper = null;
        try {
            wrapper = MediaCodecFactory.createAudioEncoder(audioConfig);
            wrapper.startCodec();
            return wrapper;
        } catch (Exception e) {
            FormattedLogger.logError("AudioComposerFile", Log.getStackTraceString(e));
            if (wrapper != null) {
                wrapper.releaseCodec();
            }
            FormattedLogger.logDebug("AudioComposerFile", "prepareEncoder fail, can not init encode MediaCodec");
            if (listener != null) {
                listener.onError("AudioComposerFile", "startEncode", 1201, "create encoder error:" + outputFormat);
            }
            state = ComposeState.ERROR;
            return null;
        }
    }

    /**
     * 原音轨采样事件监听
     */
    private DecodeListener decodeCallback = new DecodeListener() {
        private long lastPtsUs;//上一编码帧的pts时间
        // Scratch buffer for music bytes, reallocated only when the converted chunk length
        // changes, so each chunk reads exactly as many music bytes as it has.
        private byte[] tempBytes = null;
        private int cachedLength = 0;

        @Override
        public void onBuffer(ByteBuffer chunkData, MediaCodec.BufferInfo bufferInfo) {
            // After the end-of-stream marker has been queued, later buffers are dropped so nothing
            // follows it.
            if (state == ComposeState.ERROR || state == ComposeState.FINISHED_DECODER) {
                return;
            }
            // The first buffer kicks off the encoder and the music pipeline; the guards inside
            // make these calls no-ops afterwards.
            if (encoder == null) {
                startEncode("WhenAudioDecode");
            }
            prepareMusicDecoder();
            startMusicResample();
            pauseMusicResample();
            // Empty outputs still run the setup calls above but carry no samples to mix.
            if (bufferInfo.size == 0) {
                return;
            }
            chunkData.position(bufferInfo.offset);
            chunkData.limit(bufferInfo.offset + bufferInfo.size);
            byte[] originBytes = new byte[bufferInfo.size];
            chunkData.get(originBytes);

            int fromChannels = channelCount; //采样自原视频
            // The decoded PCM is taken as 16-bit and converted to the encoder's channel count;
            // before the encode format exists it keeps the source count.
            int toChannels = outputFormat != null ? outputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) : fromChannels; //编码为配置
            byte[] audioPCMConverted = AudioConverter.convertPcm(originBytes, channelCount, 16, toChannels, 16);
            FormattedLogger.logDebug("onAudioDecode, audioPCMConverted, len:" + audioPCMConverted.length);
            if (audioPCMConverted.length == 0) {
                return;
            }
            if (audioPCMConverted.length != cachedLength) {
                tempBytes = new byte[audioPCMConverted.length];
                cachedLength = audioPCMConverted.length;
            }
            int tempLength = 0;
            try {
                if (tempInputStream != null) {
                    // Fills tempBytes completely, wrapping at the end of the music file so shorter
                    // music repeats. For a 4096-byte chunk with 1000 bytes left in the file, 1000
                    // bytes come from the end and 3096 from the reopened start.
                    while (true) {
                        int read = tempInputStream.read(tempBytes, tempLength, tempBytes.length - tempLength);
                        if (read == -1) {
                            //背景音乐读完后从头重新读取
                            tempInputStream.close();
                            File tempFile = new File(tempFilePath);
                            if (tempFile.length() > 0) {
                                tempInputStream = new FileInputStream(tempFile);
                            }
                            continue;
                        }
                        tempLength += read;
                        if (tempLength >= tempBytes.length) {
                            break;
                        }
                    }
                }
            } catch (IOException e) {
                // A read error leaves tempLength at what was read so far; mixPcm then mixes only
                // that much and keeps the rest of the original unchanged.
                FormattedLogger.logError("AudioComposerFile", Log.getStackTraceString(e));
            }
            // With no music bytes read, the converted original is encoded as is.
            if (tempLength > 0) {
                audioPCMConverted = AudioConverter.mixPcm(audioPCMConverted, tempBytes, audioPCMConverted.length, tempLength, originVolume, musicVolume);
            }
            ByteBuffer sampleData = ByteBuffer.allocate(audioPCMConverted.length);
            sampleData.position(0);
            sampleData.limit(audioPCMConverted.length);
            sampleData.put(audioPCMConverted);
            sampleData.flip();

            MediaCodec.BufferInfo outBufferInfo = new MediaCodec.BufferInfo();
            // The mixed chunk keeps the decoded buffer's timestamp and flags, and its pts is
            // remembered for the end-of-stream marker.
            outBufferInfo.set(0, audioPCMConverted.length, bufferInfo.presentationTimeUs, bufferInfo.flags);
            lastPtsUs = bufferInfo.presentationTimeUs;
            queueChunked(sampleData, outBufferInfo);
        }

        // Splits a chunk into pieces no larger than maxInputBufferSize, all sharing the original
        // timestamp and flags. With a max of 8192 and a 20000-byte chunk at offset 0, it queues
        // 8192, 8192 and 3616 bytes. Chunks within the limit go through whole; an interrupted
        // queue call drops that piece silently.
        private void queueChunked(ByteBuffer data, MediaCodec.BufferInfo info) {
            if (maxInputBufferSize < 0) {
                FormattedLogger.logError("AudioComposerFile", "illegalArgument: mMaxInputBufferSize: " + maxInputBufferSize);
                return;
            }
            int size = info.size;
            int offset = info.offset;
            int sliceSize = (maxInputBufferSize > data.limit() - offset) ? data.limit() - offset : maxInputBufferSize;
            if (sliceSize < 0) {
                FormattedLogger.logError("AudioComposerFile", "illegalArgument: limit: " + data.limit() + " offset:" + offset + "is not correct");
                return;
            }
            if (size <= maxInputBufferSize) {
                try {
                    encoder.queueData(data, info);
                } catch (InterruptedException e) {
                }
                return;
            }
            do {
                int curSize = size > sliceSize ? sliceSize : size;
                MediaCodec.BufferInfo sliceInfo = new MediaCodec.BufferInfo();
                sliceInfo.set(offset, curSize, info.presentationTimeUs, info.flags);
                BufferData sliceData = MediaUtil.clone(data, sliceInfo);
                try {
                    encoder.queueData(sliceData.buffer, sliceData.bufferInfo);
                } catch (InterruptedException e) {
                }
                offset += curSize;
                size -= curSize;
            } while (size > 0);
        }

        @Override
        public void onEndOfStream(boolean eofReached) {
            if (state == ComposeState.ERROR) {
                return;
            }
            FormattedLogger.logDebug("AudioComposerFile", "audio decode finished.");
            ByteBuffer sampleData = ByteBuffer.allocate(1);
            sampleData.position(0);
            sampleData.put((byte) 0);
            sampleData.flip();
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            bufferInfo.set(0, 1, lastPtsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            if (encoder != null) {
                try {
                    encoder.queueData(sampleData, bufferInfo);
                } catch (InterruptedException e) {
                    FormattedLogger.logError(e.getMessage());
                    e.printStackTrace();
                }
            }
            state = ComposeState.FINISHED_DECODER;
            StreamCloser.closeQuietly(tempInputStream);
        }

        @Override
        public void onFormatChanged(MediaFormat newFormat) {
            sampleRate = newFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channelCount = newFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            FormattedLogger.logDebug("AudioComposerFile", "audio format changed:mAudioSampleRate=" + sampleRate + ", mAudioChannelCount=" + channelCount);
            MetaDataBuilder.getInstance().put("audio_trans", "compose-af-chg", newFormat.toString());
            prepareMusicDecoder();
            startMusicResample();
            pauseMusicResample();
        }
    };

    /**
     * 背景音乐采样事件监听
     */
    private AudioResampler.ResampleListener resampleCallback = new AudioResampler.ResampleListener() {
        @Override
        public void onProgress(float fraction) {
            // Resampling fills the first half of overall progress: a fraction of 0.6 is reported
            // as 0.3.
            if (listener != null) {
                listener.onProgress(fraction / 2);
            }
        }

        @Override
        public void onFinished() {
            FormattedLogger.logDebug("AudioComposer#Resample cost time %d ms", System.currentTimeMillis() - resampleStartMs);
            startEncode("WhenResampleFinish");
        }

        @Override
        public void onError(String module, String action, int type, String info) {
            ErrorReporter.report(module, action, type, info);
            startEncode("WhenResampleError");
        }
    };

    /**
     * 编码事件监听
     */
    private CodecCallback encodeCallback = new CodecCallback() {
        // Pts of the last delivered encoded buffer, used to keep output timestamps from going
        // backwards.
        private long lastPtsUs;

        @Override
        public void onFormatChanged(MediaFormat encodeFormat) {
            if (listener != null) {
                listener.onFormatChanged(encodeFormat);
            }
        }

        @Override
        public void onDataReady(CodecData data) {
            if (listener != null) {
                // A timestamp earlier than the previous one is moved to 10 ms after it: 990000
                // following 1000000 becomes 1010000. This correction only runs while a listener is
                // set.
                if (data.getBufferInfo().presentationTimeUs < lastPtsUs) {
                    data.getBufferInfo().presentationTimeUs = lastPtsUs + 10000;
                }
                lastPtsUs = data.getBufferInfo().presentationTimeUs;
                listener.onBuffer(data.getByteBuffer(), data.getBufferInfo());
                // Encoding covers the second half of progress: with durationMs 10000, a pts of
                // 5,000,000 us gives 5e6 / 2e7 + 0.5 = 0.75.
                float fraction = (float) data.getBufferInfo().presentationTimeUs / (durationMs * 2000) + 0.5f;
                listener.onProgress(fraction);
            }
        }

        @Override
        public void onError(String module, String action, int type, String info) {
            ErrorReporter.report(module, action, type, info);
            // Encoder errors are passed on under type 1203, with the encoder's own type kept in
            // the info text.
            if (listener != null) {
                listener.onError(module, action, 1203, "code:" + type + ",info:" + info);
            }
        }

        @Override
        public void onFinished(boolean interrupt) {
            // Closes the music stream and records whether the run was interrupted before telling
            // the listener.
            StreamCloser.closeQuietly(tempInputStream);
            if (interrupt) {
                state = ComposeState.INTERRUPT;
            } else {
                state = ComposeState.FINISHED_COMPOSE;
            }
            if (listener != null) {
                listener.onFinished(interrupt);
            }
        }
    };

    /**
     * Receives encoded audio and status; onProgress values come in two halves, resampling then
     * encoding, and the onFinished flag tells an interrupt from a normal end.
     */
    public interface ComposeListener {
        void onProgress(float fraction);

        void onFormatChanged(MediaFormat encodeFormat);

        void onError(String module, String action, int type, String info);

        void onBuffer(ByteBuffer chunkData, MediaCodec.BufferInfo bufferInfo);

        void onFinished(boolean interrupt);
    }
}
