/*
 * Checks the template, derives the output size and length, writes the resolved template
 * description into its folder and opens a MediaMuxer. It then starts the sound on an
 * AudioTransformer while this thread draws each frame through EGL into a surface encoder. Both
 * sides hand their formats and samples to the synchronized addTrack and writeSample. These hold
 * samples back until every expected track is added and the muxer has started. After the last
 * frame, the thread waits on audioDone and then stops the muxer. Failures after the muxer opens,
 * and interruption, release it and delete the partial file before the listener is told.
 */
package com.garbeto.media.shortvideo.template;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.opengl.EGLSurface;
import android.view.Surface;

import com.garbeto.media.codec.MediaCodecFactory;
import com.garbeto.media.codec.MediaCodecWrapper;
import com.garbeto.media.configuration.AudioConfiguration;
import com.garbeto.media.gl.FrameRenderer;
import com.garbeto.media.gl.MatrixUtils;
import com.garbeto.media.gl.filter.DefaultFilter;
import com.garbeto.media.nier.EglHelper;
import com.garbeto.media.nier.NierConfig;
import com.garbeto.media.shortvideo.audiocut.AudioTransformer;
import com.garbeto.media.shortvideo.audiomix.SurfaceEncoder;
import com.garbeto.media.shortvideo.data.BufferData;
import com.garbeto.media.shortvideo.playback.Player;
import com.garbeto.media.utils.MediaUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import lombok.Builder;
import lombok.Getter;

/**
 * Makes an MP4 of a template on a thread of its own: the template's pictures as frames with its
 * effect drawn over them, 25 a second, encoded to H.264 through an input surface, and the sound
 * of its media file, kept as AAC or encoded to it. The size keeps the template's shape within the
 * maximum. Errors: 1501 unusable template, 1502 video, 1503 sound, 1504 writing the file.
 */
public class TemplateMp4Generator2 {
    private static final String TAG = "TemplateMp4Generator2";
    private static final int FRAME_RATE = 25;
    /**
     * How long the sound may still take once the frames are written.
     */
    private static final long AUDIO_WAIT_SECONDS = 30;

    @Builder
    @Getter
    public static class TemplateArgs {
        /**
         * The template's folder, ending with a separator.
         */
        private final String srcPath;
        private final String dstPath;
        /**
         * Together with maxHeight, this bounds the output size; the template is scaled down to
         * fit, never up.
         */
        private final int maxWidth;
        private final int maxHeight;
        /**
         * Upper bound of the video bitrate, in kbit/s.
         */
        private final int maxBitrate;
    }

    private final TemplateArgs args;
    private final TemplateConfig config;
    private final TemplateListener listener;
    /**
     * Counted down once, when the sound finishes or at once when there is none; run waits on it
     * after the frames.
     */
    private final CountDownLatch audioDone = new CountDownLatch(1);
    /**
     * Holds samples that arrive before the muxer starts; it is guarded by this, like the muxer and
     * track fields.
     */
    private final List<Sample> pending = new ArrayList<>();
    /**
     * Set to null by discard, after which addTrack and writeSample drop whatever arrives.
     */
    private MediaMuxer muxer;
    /**
     * Set before the transformer starts; while it is false, the muxer starts on the video track
     * alone.
     */
    private boolean hasAudio;
    private int videoTrack = -1;
    private int audioTrack = -1;
    private boolean muxerStarted;

    private TemplateMp4Generator2(TemplateArgs args, TemplateConfig config, TemplateListener listener) {
        this.args = args;
        this.config = config;
        this.listener = listener;
    }

    public static void generate(TemplateArgs args, TemplateConfig config, TemplateListener listener) {
        // Returns at once. Every result reaches the listener from the new thread, and each call
        // uses a fresh instance because the latch and muxer serve one run.
        new Thread(() -> new TemplateMp4Generator2(args, config, listener).run(), TAG).start();
    }

    private void run() {
        TemplateConfig.TemplateSettings settings = config == null ? null : config.getSettings();
        if (settings == null || args.srcPath == null || !new File(args.srcPath).isDirectory()
                || settings.getName() == null || settings.getWidth() <= 0 || settings.getHeight() <= 0) {
            listener.onError(TAG, "generate", 1501, "unusable template:" + args.srcPath);
            return;
        }
        // When the duration is 0, the start position serves as the length; both are in ms.
        long durationMs = settings.getDuration() > 0 ? settings.getDuration() : settings.getStartPosition();
        String mediaPath = new File(args.srcPath, settings.getName()).getPath();
        // For example, a 1080x1920 template with a 720x1280 maximum gives a scale of 0.667 and an
        // output of 720x1280; a template already within the maximum keeps scale 1.
        float scale = Math.min(1f, Math.min((float) args.maxWidth / settings.getWidth(), (float) args.maxHeight / settings.getHeight()));
        // Clearing the lowest bit rounds down to an even size, so 721 becomes 720.
        int width = (int) (settings.getWidth() * scale) & ~1;
        int height = (int) (settings.getHeight() * scale) & ~1;
        // Writes falcon.json into the folder before any frame is drawn; the caller's config is
        // left as it is, because it is copied through JSON.
        TemplateConfigIo.generateConfig(args.srcPath, config);
        try {
            // The muxer must exist before the sound starts, because the sound's callbacks drop
            // everything while it is null.
            muxer = new MediaMuxer(args.dstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            startAudio(mediaPath, durationMs);
        } catch (IOException | RuntimeException e) {
            fail(1503, "sound:" + e.getMessage());
            return;
        }
        try {
            encodeVideo(mediaPath, width, height, durationMs);
        } catch (IOException | RuntimeException e) {
            fail(1502, "video:" + e.getMessage());
            return;
        }
        try {
            // The sound, on other threads, may still be running after the last frame; if it does
            // not finish within AUDIO_WAIT_SECONDS, the file is dropped.
            if (!audioDone.await(AUDIO_WAIT_SECONDS, TimeUnit.SECONDS)) {
                fail(1503, "sound not finished");
                return;
            }
            // Holds the same lock as the callbacks, so no sample is written while the muxer stops.
            synchronized (this) {
                // No video format arrived, or the sound never reported its format.
                if (!muxerStarted) {
                    fail(1504, "no track to write");
                    return;
                }
                muxer.stop();
                muxer.release();
            }
            listener.onProgress(100);
            listener.onFinish();
        } catch (InterruptedException e) {
            // An interrupted wait leaves a partial file, so the file is dropped and reported as a
            // stop rather than an error.
            discard();
            listener.onStop();
        } catch (RuntimeException e) {
            fail(1504, "write:" + e.getMessage());
        }
    }

    private void fail(int error, String info) {
        discard();
        listener.onError(TAG, "generate", error, info);
    }

    /**
     * Drops the muxer and whatever it wrote.
     */
    private void discard() {
        // Taken under the lock so that callbacks on other threads see null and stop writing.
        synchronized (this) {
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (RuntimeException ignored) {
                    // releasing a muxer that never started can throw; it is gone either way
                }
                muxer = null;
            }
        }
        new File(args.dstPath).delete();
    }

    /**
     * The sound goes through an AudioTransformer on threads of its own. A media file without sound
     * makes a silent MV.
     */
    private void startAudio(String mediaPath, long durationMs) throws IOException {
        MediaExtractor extractor = MediaUtil.createExtractor(mediaPath);
        int index = MediaUtil.getAndSelectAudioTrackIndex(extractor);
        if (index < 0) {
            extractor.release();
            // Without sound, the latch opens at once and hasAudio stays false, so the MV is
            // silent.
            audioDone.countDown();
            return;
        }
        hasAudio = true;
        MediaFormat format = extractor.getTrackFormat(index);
        AudioTransformer transformer = new AudioTransformer(extractor, format);
        // Clip bounds are in µs: a 15000 ms template gives 0 to 15,000,000.
        transformer.addClip(0, durationMs * 1000);
        // An MP4 holds AAC as it is; any other sound is decoded and encoded again.
        transformer.setDecodeOnly(!AudioConfiguration.MIME.equals(format.getString(MediaFormat.KEY_MIME)));
        transformer.setListener(new AudioTransformer.Callback2() {
            @Override
            public void onFormatChanged(MediaFormat format) {
                addTrack(false, format);
            }

            @Override
            public void onBuffer(ByteBuffer buffer, MediaCodec.BufferInfo info) {
                writeSample(false, buffer, info);
            }

            @Override
            public void onFinished(boolean stopped) {
                // Counted down whether the sound completed or was stopped.
                audioDone.countDown();
            }
        });
        transformer.start();
    }

    private void encodeVideo(String mediaPath, int width, int height, long durationMs) throws IOException {
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        // Takes the lower of maxBitrate in bit/s and a quarter bit per pixel per frame. For
        // example, 720x1280 gives 921,600 × 25 / 4 = 5,760,000, so a maxBitrate of 4000 yields
        // 4,000,000. The long arithmetic keeps the products from overflowing.
        format.setInteger(MediaFormat.KEY_BIT_RATE, (int) Math.min(args.maxBitrate * 1000L, (long) width * height * FRAME_RATE / 4));
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        MediaCodecWrapper codec = MediaCodecFactory.createVideoEncoder(format);
        SurfaceEncoder encoder = new SurfaceEncoder(codec);
        Surface input = encoder.getSurface();
        EglHelper egl = null;
        EGLSurface eglSurface;
        try {
            egl = new EglHelper();
            eglSurface = egl.createWindowSurface(input);
            egl.makeCurrent(eglSurface);
        } catch (RuntimeException e) {
            // The finally block below has not been entered yet, so EGL and the codec are released
            // here before the exception is rethrown.
            if (egl != null) {
                egl.release();
            }
            codec.releaseCodec();
            throw e;
        }
        encoder.setListener(new SurfaceEncoder.EncoderListener() {
            @Override
            public void onFormatChanged(MediaFormat newFormat) {
                addTrack(true, newFormat);
            }

            @Override
            public void onBuffer(ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo) {
                writeSample(true, outputBuffer, bufferInfo);
            }

            @Override
            public void onFinished(boolean interrupted) {
                // stop() below waits for this, so the frames are all written when it returns
            }
        });
        encoder.start(false);

        TemplateTextureProvider frames = new TemplateTextureProvider();
        FrameRenderer renderer = new FrameRenderer(frames.usesExternalTexture());
        TemplateVideoSource effect = new TemplateVideoSource(NierConfig.getContext());
        DefaultFilter output = new DefaultFilter();
        try {
            frames.setLock(new ReentrantLock());
            frames.setDataSource(mediaPath);
            frames.setupEgl(egl, eglSurface);
            frames.start();
            renderer.setSize(width, height);
            renderer.init();
            // A one-slot holder that the effect's clock reads. It is set before fetchFrame and
            // process on each frame, so the effect sees the time of the frame being drawn.
            final long[] clockMs = new long[1];
            effect.setClock(new TemplateSync.AudioPtsClock(() -> clockMs[0]));
            effect.setDataPath(args.srcPath);
            effect.configure(width, height);
            output.init();

            // For example, 15000 ms gives 375 frames, with frame i at i × 40,000 µs and the last
            // at 14,960,000 µs.
            long frameCount = durationMs * FRAME_RATE / 1000;
            for (long i = 0; i < frameCount; i++) {
                long ptsUs = i * 1000000L / FRAME_RATE;
                clockMs[0] = ptsUs / 1000;
                Player.FrameInfo frame = frames.fetchFrame(ptsUs, 0, false);
                // With no frame, the loop ends early and the file holds the frames drawn so far.
                if (frame == null) {
                    break;
                }
                renderer.updateFrame(frame.textureId);
                renderer.setTransformMatrix(frames.getTransformMatrix());
                // The effect draws over the rendered frame, and the DefaultFilter copies the
                // result onto the encoder's surface.
                int texture = effect.process(width, height, renderer.getTextureId(), ptsUs);
                output.draw(width, height, texture, MatrixUtils.identity());
                // EGL takes the time in ns, hence µs × 1000; it becomes the pts of the encoded
                // frame.
                egl.setPresentationTime(eglSurface, ptsUs * 1000);
                egl.swapBuffers(eglSurface);
                // The frames make up the first 90 percent; writing the file ends at 100.
                listener.onProgress((int) (i * 90 / frameCount));
            }
        } finally {
            // GL objects are released while the context is still current; EGL then lets go of the
            // encoder surface before the Surface and the encoder are ended.
            effect.stop();
            output.release();
            renderer.release();
            frames.releaseTextures();
            egl.makeNothingCurrent();
            egl.releaseSurface(eglSurface);
            egl.release();
            input.release();
            // Ends the input, waits until every frame is written, then releases the encoder.
            encoder.stop(false);
        }
    }

    /**
     * Called from the encoder and transformer threads. MediaMuxer accepts tracks only before
     * start, so it starts once the video track is added and, when there is sound, the audio track
     * too. It then writes the held samples in arrival order.
     */
    private synchronized void addTrack(boolean video, MediaFormat format) {
        if (muxer == null) {
            return;
        }
        if (video) {
            videoTrack = muxer.addTrack(format);
        } else {
            audioTrack = muxer.addTrack(format);
        }
        if (videoTrack >= 0 && (audioTrack >= 0 || !hasAudio)) {
            muxer.start();
            muxerStarted = true;
            for (Sample sample : pending) {
                muxer.writeSampleData(sample.video ? videoTrack : audioTrack, sample.data, sample.info);
            }
            pending.clear();
        }
    }

    /**
     * Samples that come before both tracks are known are copied and written once the muxer starts.
     */
    private synchronized void writeSample(boolean video, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        // Empty buffers and codec config data are skipped; the config reaches the muxer through
        // the format passed to addTrack.
        if (muxer == null || info.size <= 0 || (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            return;
        }
        if (muxerStarted) {
            muxer.writeSampleData(video ? videoTrack : audioTrack, buffer, info);
        } else {
            // Copied so that the held sample no longer depends on the caller's buffer.
            pending.add(new Sample(video, MediaUtil.clone(buffer, info)));
        }
    }

    private static class Sample {
        final boolean video;
        final ByteBuffer data;
        final MediaCodec.BufferInfo info;

        Sample(boolean video, BufferData copy) {
            this.video = video;
            this.data = copy.buffer;
            this.info = copy.bufferInfo;
        }
    }
}
