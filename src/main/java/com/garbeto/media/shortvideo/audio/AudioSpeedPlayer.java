/*
 * Plays the audio track of a media file: a decoder pushes PCM buffers into a callback, which
 * copies them and writes them in chunks to an AudioTrackWriter, while counters track how much
 * audio has been played. The player moves through INIT, PREPARE, PLAY and PAUSE; prepare or check
 * must succeed before start, and public calls outside their allowed states return without effect.
 * Most public methods are synchronized on the player, and the position counters are also guarded
 * by positionLock because decoder callbacks update them. getRelativePts reports microseconds
 * played since the last start, pause or seek, minus audio still queued in the track.
 */
package com.garbeto.media.shortvideo.audio;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.garbeto.media.nier.FormattedLogger;
import com.garbeto.media.audiodecode.AudioDecoder;
import com.garbeto.media.codec.MediaCodecFactory;
import com.garbeto.media.codec.MediaCodecWrapper;
import com.garbeto.media.utils.ErrorReporter;
import com.garbeto.media.utils.MediaUtil;
import com.garbeto.media.utils.WeakHandler;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Decode audio
 * Add speed.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AudioSpeedPlayer {

    public static final String TAG = "AudioSpeedPlayer";

    private String dataSource;
    private long durationUs;

    /**
     * Loop start for the decoder and base for wrapping seeks past the end; it is only read here,
     * so it stays 0 unless assigned elsewhere.
     */
    private long startPositionUs;

    /** 已经播放的时长；= 已经播放的buffer总时长 */
    private long playedUs;

    /**
     * Baseline subtracted in getRelativePts, so the reported PTS restarts from 0 after start,
     * pause and seek.
     */
    private long pausedPositionUs;

    /**
     * Reused for every decoded buffer and reallocated only when the decoded size changes.
     */
    private byte[] pcmBuffer;

    private AudioTrackWriter audioTrack;
    private boolean looping;
    private int sampleRate;
    private int minBufferSize;
    private int channelCount;

    private OnPlayerErrorListener errorListener;
    /**
     * Called when decoded output buffer arrived.
     */
    private DecodeListener decodeListener;
    private AudioDecoder decoder;

    private enum PlaybackState {
        INIT,
        PREPARE,
        PLAY,
        PAUSE
    }

    /**
     * PREPARE is reached from prepare or check, PLAY from start or resume, and PAUSE from
     * pausePlayback; clear returns to PREPARE and release to INIT.
     */
    private PlaybackState state = PlaybackState.INIT;

    /**
     * Bound to the looper of the thread that builds the player; error reports and end-of-stream
     * waits run there instead of on the decoder thread.
     */
    private WeakHandler handler = new WeakHandler(Looper.myLooper());

    private float speed = 1;
    private float tempo = 1;
    private float pitch = 1;
    /**
     * Bytes handed to the track since the last start, pause or resume; compared with the playback
     * head to measure audio still pending.
     */
    private volatile int writtenBytes = 0;

    private float volume = 1.0f;


    public interface OnPlayerErrorListener {
        void onError(String tag, String method, int errorNo, String message);
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setDataSource(String filePath) {
        this.dataSource = filePath;
    }

    public void setVolume(float volume) {
        this.volume = volume;
        if (this.audioTrack != null) {
            this.audioTrack.setVolume(volume);
        }
    }


    /**
     * Unlike check, failure is reported asynchronously to the error listener with code 2402 and
     * the initCheck code, and only a boolean is returned.
     */
    public synchronized boolean prepare() {

        int ret = initCheck();
        if (ret != 0) {
            handler.post(() -> {
                if (null != errorListener) {
                    errorListener.onError(TAG, "prepare", 2402, "initCheck return:" + ret);
                }
            });

            return false;
        }

        state = PlaybackState.PREPARE;

        return true;
    }

    /**
     * Returns the raw initCheck code: 0 on success, 1 to 4 on failure.
     */
    public synchronized int check() {
        int ret = initCheck();

        if (ret == 0) {
            state = PlaybackState.PREPARE;
        }

        return ret;
    }

    public void setDecodeListener(DecodeListener decodeListener) {
        this.decodeListener = decodeListener;
    }

    /**
     * Returns 1 for an empty path, 2 for a missing file, 3 when no audio track can be selected, 4
     * when the codec cannot be created, and 0 on success.
     */
    private int initCheck() {
        if (TextUtils.isEmpty(dataSource)) {
            FormattedLogger.logDebug(TAG, "Prepare fail, empty path");
            return 1;
        }

        // An existing decoder means the file was already opened, so the track format is not read
        // again and no new audio track is built.
        if (this.decoder != null) {
            return 0;
        }
        final File file = new File(dataSource);
        if (!file.exists()) {
            FormattedLogger.logDebug(TAG, "Prepare fail, error path");
            return 2;
        }

        int trackIndex = -1;
        MediaExtractor extractor = null;
        try {
            extractor = MediaUtil.createExtractor(dataSource);
            trackIndex = MediaUtil.getAndSelectAudioTrackIndex(extractor);
        } catch (Exception e) {
            FormattedLogger.logDebug(e.getMessage());
            e.printStackTrace();
            ErrorReporter.report(TAG, "initCheck", 2705, this.dataSource + e.getClass() + "," + e.getMessage());
        }
        // trackIndex stays -1 both when extraction throws and when the file has no audio track, so
        // both cases give 3.
        if (trackIndex == -1) {
            FormattedLogger.logDebug(TAG, "Prepare fail, no track");
            if (extractor != null) {
                extractor.release();
            }
            return 3;
        }
        MediaFormat inputFormat = extractor.getTrackFormat(trackIndex);
        sampleRate = inputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        channelCount = inputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

        if (inputFormat.containsKey(MediaFormat.KEY_DURATION)) {
            durationUs = inputFormat.getLong(MediaFormat.KEY_DURATION);
        }

        if (this.decoder == null) {
            MediaCodecWrapper codec = null;
            try {
                codec = MediaCodecFactory.createSurfaceDecoder(inputFormat, null);
            } catch (Exception e) {
                FormattedLogger.logDebug(e.getMessage());
                e.printStackTrace();
                FormattedLogger.logDebug(TAG, "Prepare fail, can not init decode MediaCodec");
                extractor.release();
                return 4;
            }

            // The extractor is handed to the decoder here; it is released directly only on the
            // failure paths above.
            this.decoder = new AudioDecoder(extractor, codec, TAG);
            this.decoder.setLoop(looping);
            this.decoder.setOutput(decodeCallback);
        }

        // Builds a track with the format's rate and channel count; start builds another one later.
        initAudioTrack();

        FormattedLogger.logDebug(TAG, "Audio track min buffer: " + minBufferSize);
        return 0;
    }

    /**
     * Runs on the decoder's side: copies each PCM buffer out, writes it to the track, then
     * forwards the same buffer to the outside listener.
     */
    private DecodeListener decodeCallback = new DecodeListener() {
        @Override
        public void onBuffer(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
            // Restricts the buffer to the valid bytes that the decoder reported before they are
            // copied.
            byteBuffer.position(bufferInfo.offset);
            byteBuffer.limit(bufferInfo.offset + bufferInfo.size);

            if (pcmBuffer == null || pcmBuffer.length != bufferInfo.size) {
                pcmBuffer = new byte[bufferInfo.size];
            }
            byteBuffer.get(pcmBuffer);
            writeAudio(pcmBuffer);

            if (null != decodeListener) {
                decodeListener.onBuffer(byteBuffer, bufferInfo);
            }
        }

        @Override
        public void onEndOfStream(boolean loop) {
            // The wait is posted so the decoder callback is not blocked by the sleep in
            // waitForPlayback.
            handler.post(() -> waitForPlayback());

            if (null != decodeListener) {
                decodeListener.onEndOfStream(loop);
            }
        }

        private void waitForPlayback() {
            try {
                // Sleeps for the audio still queued in the track so the tail is heard before
                // playback is paused.
                long writeDelay = getPendingUs() / 1000;
                if (writeDelay > 0) {
                    Thread.sleep(writeDelay);
                }
            } catch (InterruptedException e) {
                FormattedLogger.logDebug(e.getMessage());
                e.printStackTrace();
            }

            pausePlayback();
        }

        @Override
        public void onFormatChanged(MediaFormat mediaFormat) {
            // A new rate or channel count needs a new AudioTrack, which is started at once because
            // output is already flowing.
            sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);

            initAudioTrack();

            if (null != audioTrack) {
                audioTrack.play();
            }

            if (null != decodeListener) {
                decodeListener.onFormatChanged(mediaFormat);
            }
        }
    };

    private void initAudioTrack() {
        // Synchronized on the player because it runs both from synchronized public methods and
        // from the decoder's format callback.
        synchronized (AudioSpeedPlayer.this) {
            if (audioTrack != null) {
                if (audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
                    FormattedLogger.logError("initAudioTrack() error");
                    audioTrack.stop();
                    audioTrack.release();
                }
            }

            int channelConfig;
            // More than two channels fall back to the mono config, while the fallback buffer size
            // below still uses the real channel count.
            if (channelCount == 1) {
                channelConfig = AudioFormat.CHANNEL_OUT_MONO;
            } else if (channelCount == 2) {
                channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
            } else {
                channelConfig = AudioFormat.CHANNEL_OUT_MONO;
            }
            int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT);
            if (bufferSize <= 0) {
                // Used when the platform gives no valid minimum: 100 ms of 16-bit PCM, e.g. 44100
                // Hz stereo gives 44100*2*2*100/1000 = 17640 bytes.
                bufferSize = sampleRate * channelCount * 2 * 100 / 1000;
            }
            minBufferSize = bufferSize;
            audioTrack = new AudioTrackWriter(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT, minBufferSize, AudioTrack.MODE_STREAM);

            audioTrack.setVolume(volume);
        }
    }

    private void writeAudio(byte[] array) {
        int size;
        // Only when no effect, write audio to audio track
        if (tempo == 1  && pitch == 1 && speed == 1) {
            int start = 0, len = array.length;
            do {
                // Splits the buffer into pieces no larger than minBufferSize, e.g. 8192 bytes with
                // a 3528-byte minimum are written as 3528, 3528 and 1136.
                size = len > minBufferSize ? minBufferSize : len;
                if (null != audioTrack) {
                    audioTrack.write(array, start, size);
                    wroteData.set(true);
                    synchronized (positionLock) {
                        // Counters advance only in PLAY, so data arriving while paused or
                        // preparing does not move the position.
                        if (PlaybackState.PLAY == state) {
                            writtenBytes += size;
                            playedUs += bytesToUs(size);
                        }
                    }
                }
                start += size;
                len -= size;
            } while (len > 0);
        }
    }

    /**
     * Resets speed values to 1 and returns to PREPARE so that start is accepted again.
     */
    private synchronized void clear() {
        FormattedLogger.logDebug(TAG, "clear");
        if (null != audioTrack && audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
            audioTrack.stop();
        }
        speed = 1;
        tempo = 1;
        pitch = 1;
        state = PlaybackState.PREPARE;
    }

    public synchronized void start() {
        // Accepted only after a successful prepare or check, or after stop.
        if (state != PlaybackState.PREPARE) {
            return;
        }
        FormattedLogger.logDebug(TAG, "Start");
        // Every start builds a fresh track, so audio queued in an earlier track is not carried
        // over.
        initAudioTrack();
        if (audioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
            FormattedLogger.logError("mAudioTrack.getState() error");
            return;
        }

        if (null != audioTrack) {
            audioTrack.play();
        }
        decoder.start();
        // The counters restart here, but playedUs keeps its value, which getRelativePts cancels
        // out once pausedPositionUs is set at the next pause.
        pausedPositionUs = 0;
        writtenBytes = 0;

        state = PlaybackState.PLAY;
    }

    /**
     * The decoder must be paused first: pausePlayback switches the state to PAUSE, after which
     * pauseDecoder would return without acting.
     */
    public synchronized void pause() {
        pauseDecoder();
        pausePlayback();
    }

    private void pauseDecoder() {
        if (state != PlaybackState.PLAY) {
            return;
        }

        decoder.pause();
    }

    private void pausePlayback() {
        if (state != PlaybackState.PLAY) {
            return;
        }
        FormattedLogger.logDebug(TAG, "Pause");

        if (null != audioTrack) {
            // Audio written but not yet played is subtracted, because the flush below discards it.
            playedUs -= getPendingUs();
            audioTrack.pause();
            audioTrack.flush();
            writtenBytes = 0;
        }

        wroteData.compareAndSet(true, false);

        // Making the paused position equal to playedUs brings getRelativePts back to 0 from this
        // point.
        pausedPositionUs = playedUs;

        state = PlaybackState.PAUSE;
    }

    public synchronized void resume() {
        if (state != PlaybackState.PAUSE) {
            return;
        }

        // The track was flushed on pause, so the pending-bytes count starts from zero.
        writtenBytes = 0;
        decoder.resume();
        FormattedLogger.logDebug(TAG, "Resume");
        if (null != audioTrack) {
            audioTrack.play();
        }
        state = PlaybackState.PLAY;
    }

    public synchronized void stop() {
        if (state != PlaybackState.PLAY && state != PlaybackState.PAUSE) {
            return;
        }
        FormattedLogger.logDebug(TAG, "Stop");

        decoder.stop();
        // Detaches the callback so that buffers the decoder still delivers are no longer written
        // to the track.
        decoder.setOutput(null);

        clear();
    }

    public synchronized void seekTo(long millis) {
        if (state != PlaybackState.PLAY && state != PlaybackState.PAUSE) {
            return;
        }

        // A playing player is paused around the seek and resumed afterwards; a paused one stays
        // paused.
        boolean needResume = state == PlaybackState.PLAY;
        if (needResume) {
            pause();
            // 等待 audioTrack 暂停完毕后才Seek
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                FormattedLogger.logDebug(e.getMessage());
                e.printStackTrace();
            }
        }

        long us = millis * 1000;

        // 当要seek的位置已经超出原始视频部分时、
        if (us > durationUs && durationUs > 0 && startPositionUs > 0) {
            long offset = us % (durationUs - startPositionUs);
            FormattedLogger.logDebug("Attempt to seek an illegal position(%d), but duration is %d, so we change seek position to %d", us, durationUs, startPositionUs + offset);
            us = startPositionUs + offset;
        }

        decoder.setLoopStartTime(startPositionUs);
        decoder.seekTo(us);
        // Both values are set to the target, so getRelativePts counts from 0 after the seek.
        playedUs = us;
        pausedPositionUs = playedUs;

        if (null != audioTrack) {
            // Stopping the writer also drops its queued chunks and clears its paused flag, so the
            // resume below does not replay old audio.
            audioTrack.stop();
        }

        if (needResume) {
            resume();
        }
    }

    public boolean isPlaying() {
        return state == PlaybackState.PLAY || state == PlaybackState.PAUSE;
    }

    /**
     * Get duration of audio, in MS.
     * @return MS
     */
    public long getDuration() {
        return durationUs / 1000;
    }

    /**
     * Drops partial frames, then scales by speed, e.g. 17640 bytes of 44100 Hz stereo: 17640/4 =
     * 4410 frames, 4410*1000000/44100 = 100000 us.
     */
    private long bytesToUs(long bytes) {
        long bytesPerFrame = channelCount * 2;
        long usPerSecond = 1000000L;

        return (long) ((bytes / bytesPerFrame * usPerSecond * speed) / sampleRate);
    }

    private long getPendingUs() {
        long pendingUs = 0;
        if (null != audioTrack && AudioTrack.PLAYSTATE_PLAYING == audioTrack.getPlayState()) {
            // The playback head is counted in frames, so it is converted to bytes using 2 bytes
            // per sample times the channel count before subtracting; this is only measured while
            // the track is playing.
            pendingUs = bytesToUs(writtenBytes - audioTrack.getPlaybackPosition() * 2 * channelCount);
        }

        return pendingUs;
    }

    private final Object positionLock = new Object();

    private AtomicBoolean wroteData = new AtomicBoolean(false);

    /**
     * Get relative PTS of playback, in us.
     */
    public synchronized long getRelativePts() {
        long pts = 0;

        synchronized (positionLock) {
            // The pending audio is subtracted only while the track plays and only when positive,
            // so paused playback reports the raw difference.
            pts = playedUs - pausedPositionUs;

            if (null != audioTrack && AudioTrack.PLAYSTATE_PLAYING == audioTrack.getPlayState()) {
                long pendingUs = getPendingUs();
                if (pendingUs > 0) {
                    pts -= pendingUs;
                }
            }
        }

        return pts;
    }

    public void setOnErrorListener(OnPlayerErrorListener listener) {
        this.errorListener = listener;
    }

    /**
     * Stops playback, releases the audio track and drops the decoder, so a later prepare opens the
     * file again.
     */
    public synchronized void release() {
        // stop does nothing unless the player is playing or paused, so the track is released here
        // in every state.
        stop();

        if (null != audioTrack) {
            audioTrack.release();
        }

        decoder = null;
        durationUs = 0;
        playedUs = 0;
        // Returning to INIT means start is refused until prepare or check succeeds again.
        state = PlaybackState.INIT;

        FormattedLogger.logDebug(TAG, "Release");
    }
}
