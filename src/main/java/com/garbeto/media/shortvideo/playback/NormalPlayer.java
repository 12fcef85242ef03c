/*
 * Plays a media clip by running all player control on one handler thread. Public request methods
 * post numbered messages, dispatchMessage routes them to the internal prepare, play, pause, seek,
 * stop and release steps, and message 1 keeps reposting itself to pump video frames while the
 * state is PLAY. Audio is decoded by an AudioDecoder whose listener writes PCM into an AudioTrack
 * and advances audioPtsUs, which acts as the playback clock. Video frames are fetched near that
 * clock, restamped with it and drawn through the effect timeline and filters onto an EGL window
 * surface. When a source is set with setSource, an AudioSpeedPlayer's position takes over the
 * clock. Prepare must run before play, and a seek asked for before the first frame is held until
 * the video controller is ready.
 */
package com.garbeto.media.shortvideo.playback;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.garbeto.media.gl.buffer.PingPongBuffer;
import com.garbeto.media.device.DeviceModelCheck;
import com.garbeto.media.nier.EglHelper;
import com.garbeto.media.nier.FormattedLogger;
import com.garbeto.media.nier.NierConfig;
import com.garbeto.media.audiodecode.AudioDecoder;
import com.garbeto.media.codec.MediaCodecFactory;
import com.garbeto.media.codec.MediaCodecWrapper;
import com.garbeto.media.core.thread.TaskRunner;
import com.garbeto.media.gl.FrameRenderer;
import com.garbeto.media.gl.MatrixUtils;
import com.garbeto.media.gl.filter.BaseFilter;
import com.garbeto.media.gl.filter.DefaultFilter;
import com.garbeto.media.shortvideo.audio.AudioSink;
import com.garbeto.media.shortvideo.audio.AudioSpeedPlayer;
import com.garbeto.media.shortvideo.audio.DecodeListener;
import com.garbeto.media.shortvideo.template.TemplateSync;
import com.garbeto.media.shortvideo.template.TemplateTextureProvider;
import com.garbeto.media.shortvideo.template.TemplateVideoSource;
import com.garbeto.media.shortvideo.timeline.ClipTimeline;
import com.garbeto.media.shortvideo.timeline.Segment;
import com.garbeto.media.shortvideo.timeline.TimelineController;
import com.garbeto.media.utils.ConfigManager;
import com.garbeto.media.utils.ErrorReporter;
import com.garbeto.media.utils.MediaUtil;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Extends AudioSink and also implements PlayerCallbacks itself, which is why owner starts as this
 * and is what finish callbacks receive.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NormalPlayer extends AudioSink implements PlayerCallbacks {
    /**
     * internalPrepare picks the mode. FALCON_MODE is fixed by the constructor flag; otherwise
     * RENDER_MODE when a render surface exists, else DECODE_MODE when only a decode surface
     * exists. Render and falcon modes create an EGL surface and draw, while renderFrame skips
     * drawing in DECODE_MODE.
     */
    public enum PlayMode {
        DECODE_MODE, RENDER_MODE, FALCON_MODE
    }

    /**
     * Created once in initHandlerThread and quit in internalRelease; every dispatched message runs
     * on this thread.
     */
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Passed to finishCallback.onFinished in notifyFinished.
     */
    private PlayerCallbacks owner = this;

    protected PlayMode playMode = PlayMode.RENDER_MODE;
    private String mediaPath;
    private Surface renderSurface;
    private Surface decodeSurface;
    protected EGLSurface eglSurface;
    protected int viewWidth;
    protected int viewHeight;

    /**
     * waitForSync sleeps on this monitor, and wakeSyncWaiters (called from requestStop and
     * releaseAndWait) notifies it to end that sleep early.
     */
    private final Object waitLock = new Object();
    /**
     * Held whenever bytesWritten and audioPtsUs are changed together in writeAudioPcm or read
     * together in computePtsUs.
     */
    private final Object positionLock = new Object();

    protected PlayerCallbacks.PlayState playState = PlayerCallbacks.PlayState.INIT;

    /**
     * Set in internalPrepare when the extractor selects an audio track; it gates the audio steps
     * of pause, play, resume, stop and release.
     */
    private boolean hasAudioTrack;

    private AudioTrack audioTrack;

    /**
     * Chunk size for writeAudioPcm, taken from AudioTrack.getMinBufferSize or from a 100 ms
     * fallback in createAudioTrack.
     */
    private int audioBufferSize;

    private AudioDecoder audioDecoder;
    private AudioSpeedPlayer speedPlayer;

    /**
     * Set true at the end of internalRelease; from then on postMessage, postMessageWithObject and
     * removeMessage do nothing, and releaseAndWait returns at once.
     */
    private AtomicBoolean released = new AtomicBoolean(false);
    private ErrorListener errorListener;
    private PrepareListener prepareCallback;
    private FinishListener finishCallback;
    private Marker markerListener;
    /**
     * Set by internalStop so internalRelease does not run a second stop.
     */
    private boolean stopped = false;

    // Set by a seek made while not playing; cleared when the next frame is rendered.
    protected boolean seeking = false;
    private boolean hasVideoTrack;

    /**
     * Speed player clock captured at pause; computePtsUs adds the speed player's relative pts to
     * it, and internalPlay seeks the speed player to it after a pause.
     */
    private long pausedPositionUs = 0;

    /**
     * Set when prepare finds no audio track; computePtsUs then reads wall time instead of the
     * audio pts.
     */
    private boolean noAudioTrack = false;
    // Clock position (µs) taken at the last handled frame when the clip has no audio track
    private long noAudioPositionUs = 0;

    /**
     * Passed to fetchFrame as its window and, times 1000, used as the µs threshold in
     * handleVideoFrame: 15 ms gives 15,000 µs.
     */
    private int syncWindowMs = 15;
    /**
     * writeAudioPcm writes only when all four ratios equal 1.0; speedRatio also scales the
     * byte-to-time conversion in bytesToUs.
     */
    private float tempoRate = 1.0f;
    private float speedRatio = 1.0f;
    private float pitchRatio = 1.0f;
    private float stretchRatio = 1.0f;

    /**
     * Read from the audio format in internalPrepare and refreshed by onFormatChanged; they size
     * the AudioTrack and drive bytesToUs.
     */
    private int sampleRate = 0;
    private int channelCount = 0;

    protected Player videoController;
    protected TimelineController timelineController;
    private TemplateSync.AudioPtsClock audioClock;

    /**
     * Wall-clock µs at which playback started; 0 means not started yet, so markPlayStart sets it
     * on the next handled frame. internalSeek moves it back by the seek position.
     */
    private long playStartUs = 0;

    protected EglHelper eglCore;
    /**
     * Bytes handed to the AudioTrack since the last reset; compared with the playback head to
     * estimate queued latency. Cleared on prepare, pause, a fresh play, seek and finish.
     */
    private volatile int bytesWritten = 0;
    /**
     * -1 means no seek since the last reset; internalSeek stores the wall-clock µs of the seek.
     */
    private long lastSeekClockUs = -1;
    protected FrameRenderer frameRenderer;
    protected BaseFilter filterChain;
    /**
     * Built lazily in renderFrame at the frame renderer's size and set to null by internalStop, so
     * the next render rebuilds it.
     */
    protected PingPongBuffer offscreenBuffer;
    /**
     * When true, renderFrame first draws the crop rectangle below through filterChain into
     * offscreenBuffer and then scales that crop size to the view.
     */
    protected boolean hasExtraFilter;
    protected int cropX, cropY, cropWidth, cropHeight;
    protected long lastTickUs = 0;
    /**
     * True while setSource holds a non-null url; falcon-mode prepare clears it after taking the
     * url as the media path.
     */
    protected boolean hasDataSource;
    /**
     * seekPending and seekTargetUs are read and written under synchronized(this) and hold one seek
     * that arrived before the first frame; waitForVideoReady consumes them.
     */
    private boolean seekPending = false;
    private long seekTargetUs = 0;

    /**
     * Offset into the speed player's source; every speed player seek adds the requested position
     * to it.
     */
    protected long startPositionMs;
    protected long clipDurationMs;

    protected String sourceUrl;
    private boolean surfaceReady;
    /**
     * In FALCON_MODE, an audio buffer handled once audioPtsUs has reached this value marks audio
     * ended and posts the finish message.
     */
    private long cutOffUs;

    /**
     * Reused across audio callbacks and reallocated only when a buffer's size differs from the
     * previous one.
     */
    private byte[] pcmBuffer;
    /**
     * Set when setSource receives a different url; internalPlay then rebuilds the speed player.
     */
    private boolean needSpeedPlayerReset;
    /**
     * inputEnded and audioEnded record the two end-of-stream events; the finish message is posted
     * once video input has ended and audio has ended or is absent.
     */
    private boolean inputEnded = false;
    private boolean audioEnded = false;
    private boolean pendingFinish = false;
    /**
     * Copied from the video controller's isPrepared after the first frame; until it is true,
     * requestSeek stores the seek instead of posting it.
     */
    private boolean frameReady = false;
    /**
     * Set after each PCM buffer is written; cleared when play starts and when the source is
     * removed.
     */
    private final AtomicBoolean audioFrameReady = new AtomicBoolean(false);

    /**
     * Stored so a speed player or AudioTrack created later starts at the last volume set.
     */
    private float playerVolume = 1.0f;
    private float trackVolume = 1.0f;

    /**
     * Debug frame-rate window used only by countRenderFps.
     */
    private long fpsWindowStartMs = 0;
    private int frameCount = 0;
    /**
     * updatePtsUs keeps this equal to audioPtsUs; pumpFrame and waitForVideoReady ask fetchFrame
     * for frames near it.
     */
    private long videoPtsUs = 0;
    private long audioPtsUs = 0;
    /**
     * Shared with the video controller through setLock; renderFrame and internalRelease take it
     * around every use of the EGL context.
     */
    protected ReentrantLock renderLock = new ReentrantLock();
    /**
     * No-op listener given to the speed player, so its decoded audio is not written to this
     * player's AudioTrack.
     */
    private final DecodeListener emptyAudioListener = new DecodeListener() {
        @Override
        public void onBuffer(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        }

        @Override
        public void onFormatChanged(MediaFormat format) {
        }

        @Override
        public void onEndOfStream(boolean endOfStream) {
        }
    };
    /**
     * Receives decoded PCM and stream events from the AudioDecoder built in internalPrepare;
     * internalStop detaches it before stopping the decoder.
     */
    private final DecodeListener audioListener = new DecodeListener() {
        @Override
        public void onBuffer(ByteBuffer buffer, MediaCodec.BufferInfo info) {
            ((Buffer) buffer).position(info.offset);
            ((Buffer) buffer).limit(info.offset + info.size);
            if (NormalPlayer.this.pcmBuffer == null
                    || NormalPlayer.this.pcmBuffer.length != info.size) {
                NormalPlayer.this.pcmBuffer = new byte[info.size];
            }
            buffer.get(NormalPlayer.this.pcmBuffer);
            NormalPlayer.this.writeAudioPcm(NormalPlayer.this.pcmBuffer, info);
            audioFrameReady.set(true);
            // Example: setCutOffMs(5000) gives 5,000,000 µs, so in falcon mode any buffer handled
            // after the clock reaches 5 s ends audio and posts finish.
            if (NormalPlayer.this.playMode == NormalPlayer.PlayMode.FALCON_MODE
                    && NormalPlayer.this.audioPtsUs >= NormalPlayer.this.cutOffUs) {
                NormalPlayer.this.audioEnded = true;
                postMessage(9);
            }
        }

        @Override
        public void onEndOfStream(boolean endOfStream) {
            FormattedLogger.logDebug("EffectNormalPlayer", "音频解码结束");
            NormalPlayer.this.audioEnded = true;
            // When video input has already ended, finish is posted here; otherwise onInputEof
            // posts it later.
            if (NormalPlayer.this.inputEnded) {
                NormalPlayer.this.pendingFinish = false;
                postMessage(9);
            }
        }

        @Override
        public void onFormatChanged(MediaFormat format) {
            // A new format rebuilds the AudioTrack with the new rate and channel count. The old
            // track is stopped and released first, and the new one is started so later writes are
            // played.
            NormalPlayer.this.sampleRate = format.getInteger("sample-rate");
            NormalPlayer.this.channelCount = format.getInteger("channel-count");
            if (NormalPlayer.this.audioTrack != null) {
                try {
                    NormalPlayer.this.audioTrack.stop();
                    NormalPlayer.this.audioTrack.release();
                } catch (Exception e) {
                    Log.e("EffectNormalPlayer", "error:"
                            + Log.getStackTraceString(e));
                }
            }
            NormalPlayer.this.createAudioTrack();
            if (NormalPlayer.this.audioTrack != null) {
                try {
                    NormalPlayer.this.audioTrack.play();
                } catch (Exception e) {
                    Log.e("EffectNormalPlayer", "error:"
                            + Log.getStackTraceString(e));
                }
            }
        }
    };
    /**
     * Default frame listener installed on the video controller during prepare.
     */
    private final Player.Listener emptyFrameListener = new Player.Listener() {
    };

    /**
     * Default player: render mode unless prepare finds only a decode surface, with a
     * TimelineController for effects.
     */
    public NormalPlayer() {
        this.timelineController = new TimelineController(NierConfig.getContext());
        this.initHandlerThread();
    }

    /**
     * With false, timelineController stays null, so renderFrame and the effect steps skip the
     * timeline.
     */
    public NormalPlayer(boolean falconMode) {
        if (falconMode) {
            this.timelineController = new TemplateVideoSource(NierConfig.getContext());
            this.playMode = PlayMode.FALCON_MODE;
        }

        this.initHandlerThread();
    }

    private void initHandlerThread() {
        if (this.handlerThread == null) {
            // Runs at audio thread priority because prepare, play and the frame pump all run on
            // it.
            this.handlerThread = new HandlerThread("EffectNormalPlayer:Handler", Process.THREAD_PRIORITY_AUDIO);
            this.handlerThread.start();
            // dispatchMessage returns false, so Handler also calls its own handleMessage, which a
            // plain Handler leaves empty.
            this.handler = new Handler(this.handlerThread.getLooper(), msg -> NormalPlayer.this.dispatchMessage(msg));
        }
    }

    /**
     * Codes 10 and 11 set or clear the timeline segment, and 12 resumes playback from pause.
     */
    private boolean dispatchMessage(Message msg) {
        switch (msg.what) {
            case 1: // PLAY
                pumpFrame();
                break;
            case 2: // PREPARE
                internalPrepare();
                break;
            case 3: // WAIT FOR FIRST FRAME
                waitForVideoReady();
                break;
            case 4: // START
                internalPlay();
                break;
            case 5: // SEEK
                handleSeekMessage(((SeekRequest) msg.obj).targetMs);
                break;
            case 6: // PAUSE
                internalPause();
                break;
            case 7: // STOP
                internalStop();
                break;
            case 8: // RELEASE
                internalRelease();
                break;
            case 9: // FINISH
                handleEndOfStream();
                break;
            case 10:
                this.applyEffect((Segment) msg.obj);
                break;
            case 11:
                this.clearEffectPipeline();
                break;
            case 12:
                internalResume();
                break;
            default:
                break;
        }

        return false;
    }

    /**
     * One step of the playback loop. The loop continues only by reposting message 1 while the
     * state is PLAY; leaving early without an EGL surface in render or falcon mode ends the loop
     * until message 1 is posted again.
     */
    private void pumpFrame() {
        if (this.playMode == NormalPlayer.PlayMode.RENDER_MODE && eglSurface == null) {
            return;
        }
        if (this.playMode == NormalPlayer.PlayMode.FALCON_MODE && eglSurface == null) {
            return;
        }
        if (videoController.isFrameReady()) {
            long currPtsUs = videoPtsUs;
            // fetchFrame is asked for a frame near the current video pts. The returned frame is
            // then re-stamped with the audio clock, so effects are timed by audio.
            Player.FrameInfo frame = videoController.fetchFrame(currPtsUs, syncWindowMs, audioEnded);
            if (frame != null) {
                // Stamp the frame with the audio clock before rendering
                frame.timestamp = audioPtsUs;
                renderFrame(frame);
            }
        }
        // A finished controller reports input end once; otherwise the next step is queued only
        // while playing.
        if (videoController.isFinished() && playState != PlayState.FINISH) {
            onInputEof();
        } else if (this.playState == PlayState.PLAY) {
            this.postMessage(1);
        }
    }

    /**
     * Clock priority: speed player (paused position plus its relative pts), then, when there is no
     * audio track, wall time in µs since play start (a seek moves the start back by its position),
     * then the audio pts. Runs under positionLock so it never sees bytesWritten and audioPtsUs
     * from different writes.
     */
    private long computePtsUs() {
        synchronized (positionLock) {
            if (hasDataSource && speedPlayer != null) {
                return pausedPositionUs + speedPlayer.getRelativePts();
            }
            if (noAudioTrack) {
                // Example: after internalSeek(3000) sets playStartUs to now minus 3,000,000, this
                // returns about 3,000,000 µs at once and then grows with real time.
                return System.nanoTime() / 1000 - this.playStartUs;
            }
            long pts = audioPtsUs;
            // Subtracts audio still queued in the track. Example at 44100 Hz stereo: 17,640 bytes
            // written with the head at 2205 frames leaves 8820 bytes, so the pts drops by 50,000
            // µs.
            if (audioTrack != null && audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                long latencyUs = getAudioTrackLatencyUs();
                if (latencyUs > 0) {
                    pts -= latencyUs;
                }
            }
            return pts;
        }
    }

    public void setErrorCallback(ErrorListener listener) {
        this.errorListener = listener;
    }

    /**
     * Run together with finishCallback when notifyFinished runs on the TaskRunner.
     */
    private Action finishListener;

    public void setFinishListener(Action listener) {
        this.finishListener = listener;
    }

    public void setPrepareListener(PrepareListener incomingPrepareCallback) {
        this.prepareCallback = incomingPrepareCallback;
    }

    public void setNotifyListener(FinishListener incomingFinishCallback) {
        this.finishCallback = incomingFinishCallback;
    }

    public void setMarkerListener(Marker markerListener) {
        this.markerListener = markerListener;
    }

    /**
     * Only stops swapBuffers in renderFrame; drawing still happens, and the EGL surface is kept.
     */
    public void detachSurface() {
        this.surfaceReady = false;
    }

    /**
     * The surface is used by the next prepare through getRenderSurface; surfaceReady allows frames
     * to be presented.
     */
    public void attachSurface(Surface surface) {
        this.renderSurface = surface;
        this.surfaceReady = true;
    }

    public void setViewSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
    }

    /**
     * Without an audio track, the wall-clock position recorded at the last frame is copied into
     * audioPtsUs first. Milliseconds truncate: 2,345,678 µs returns 2345.
     */
    public long currentPositionMs() {
        if (noAudioTrack) {
            this.audioPtsUs = this.noAudioPositionUs;
        }
        return this.audioPtsUs / 1000L;
    }

    /**
     * The path is read by the next prepare; in FALCON_MODE prepare replaces it with sourceUrl.
     */
    public void setMediaPath(String path) {
        this.playState = PlayState.INIT;
        this.mediaPath = path;
    }

    protected void setAudioClock(TemplateSync.AudioPtsClock clock) {
        this.audioClock = clock;
    }

    /**
     * A new controller is built on every prepare, after the previous one has been reset and its
     * textures released.
     */
    private Player createVideoController() {
        return new TemplateTextureProvider();
    }

    /**
     * Prepare runs on the handler thread and ends by posting message 3, so play requested
     * afterwards queues behind it.
     */
    public void requestPrepare() {
        this.postMessage(2);
    }

    /**
     * Builds the extractor, EGL surface, video controller, frame renderer, AudioTrack, audio
     * decoder and optional speed player, then waits for the first frame. Failures before the final
     * track checks report and return without reaching PREPARE.
     */
    private void internalPrepare() {
        MediaExtractor extractor = null;
        int trackIndex = -1;
        try {
            // In falcon mode the source url becomes the media path and the data source is cleared,
            // so no speed player is built here.
            if (this.playMode == PlayMode.FALCON_MODE) {
                this.mediaPath = this.sourceUrl;
                this.hasDataSource = false;
                this.sourceUrl = null;
            }
            // Create extractor and select audio track
            extractor = MediaUtil.createExtractor(this.mediaPath);
            trackIndex = MediaUtil.getAndSelectAudioTrackIndex(extractor);
            if (trackIndex != -1) {
                this.hasAudioTrack = true;
            }
        } catch (Exception e) {
            FormattedLogger.logError(e.getMessage());

            e.printStackTrace();
            ErrorReporter.report("EffectNormalPlayer", "prepareInternal", 2705, this.mediaPath + e.getClass() + "," + e.getMessage());
            if (extractor != null) {
                extractor.release();
            }
            return;
        }
        // Read through overridable getters, so a subclass can supply the surfaces.
        this.renderSurface = this.getRenderSurface();
        this.decodeSurface = this.getDecodeSurface();
        if (this.playMode != PlayMode.FALCON_MODE) {
            if (this.renderSurface != null) {
                this.playMode = PlayMode.RENDER_MODE;
            } else if (this.decodeSurface != null) {
                this.playMode = PlayMode.DECODE_MODE;
            } else {
                assert false;
            }
        }
        // Reset video controller on re-prepare
        if (this.videoController != null) {
            this.videoController.reset();
            this.videoController.releaseTextures();
        }
        if (this.playMode == PlayMode.RENDER_MODE
                || this.playMode == PlayMode.FALCON_MODE) {
            // Initialize EGL context
            if (this.eglCore == null) {
                this.eglCore = new EglHelper();
            }
            // A second prepare drops the old window surface so the render surface can be bound
            // again below.
            if (this.eglSurface != null) {
                FormattedLogger.logError("secondTime call EffectNormalPlayer.prepare, release mDisplayEGLSurface");
                this.eglCore.releaseSurface(this.eglSurface);
                this.eglSurface = null;
            }
            // A surface already bound to this EGL helper cannot get a second window surface, so
            // prepare reports an error and stops.
            if (!this.eglCore.hasSurface(this.renderSurface)) {
                this.eglSurface = this.eglCore.createWindowSurface(this.renderSurface);
                this.eglCore.makeCurrent(this.eglSurface);
            } else {
                FormattedLogger.logError("Surface has been bind to egl already, give up!");
                if (this.errorListener != null) {
                    this.errorListener.onError("EffectNormalPlayer", "prepareInternal", 2005, "mRenderSurface is active");
                }
                extractor.release();
                return;
            }
        }
        // Create video controller
        this.videoController = this.createVideoController();
        // The controller gets the path, the shared render lock and the EGL context and surface
        // before it is asked about frames.
        this.videoController.setDataSource(this.mediaPath);
        this.videoController.setLock(this.renderLock);
        this.videoController.setupEgl(this.eglCore, this.eglSurface);
        // Check if video track is available
        this.hasVideoTrack = this.videoController.hasFrames();
        if ((this.playMode == PlayMode.RENDER_MODE
                || this.playMode == PlayMode.FALCON_MODE) && this.hasVideoTrack) {
            // Configure video controller with view dimensions
            this.videoController.setSize(this.viewWidth, this.viewHeight);
            int videoWidth = this.videoController.getWidth();
            int videoHeight = this.videoController.getHeight();
            this.videoController.setErrorListener(errorListener);
            // The renderer and the timeline are sized to the video, not the view; scaling to the
            // view happens at the end of renderFrame.
            this.frameRenderer = new FrameRenderer(this.videoController.usesExternalTexture());
            this.frameRenderer.setSize(videoWidth, videoHeight);
            this.frameRenderer.init();
            if (this.timelineController != null) {
                if (audioClock != null) {
                    this.timelineController.setClock(this.audioClock);
                }
                this.timelineController.configure(videoWidth, videoHeight);
            }
            this.videoController.setListener(this.emptyFrameListener);
            // Leaves no context current on this thread; renderFrame makes it current again under
            // renderLock for each frame.
            this.eglCore.makeNothingCurrent();
        }
        if (this.hasAudioTrack) {
            MediaFormat audioFormat = extractor.getTrackFormat(trackIndex);
            // On one device model, and only when the "audio-mixed" config value is "1", the format
            // is marked as ADTS when it lacks that key.
            if (DeviceModelCheck.isMeizuPro6() && !audioFormat.containsKey("is-adts") &&
                    !TextUtils.isEmpty(ConfigManager.getInstance().getValue("audio-mixed")) &&
                    "1".equals(ConfigManager.getInstance().getValue("audio-mixed"))) {
                audioFormat.setInteger("is-adts", 1);
            }
            MediaCodecWrapper audioCodec;
            try {
                // A wrapped MediaCodec decoder is built for the audio format with no output
                // surface.
                audioCodec = MediaCodecFactory.createSurfaceDecoder(audioFormat, null);
            } catch (Exception e) {
                FormattedLogger.logError(e.getMessage());
                e.printStackTrace();
                FormattedLogger.logDebug("EffectNormalPlayer", "Prepare fail, can not init video decode MediaCodec");

                // The error is delivered through the TaskRunner rather than on this thread.
                if (this.errorListener != null) {
                    TaskRunner.post(() -> NormalPlayer.this.reportAudioFormatError(audioFormat, e));
                }
                extractor.release();
                return;
            }
            this.sampleRate = audioFormat.getInteger("sample-rate");
            this.channelCount = audioFormat.getInteger("channel-count");
            // Create audio track
            if (this.audioTrack != null) {
                this.audioTrack.release();
            }
            this.createAudioTrack();
            // Create audio decoder
            this.audioDecoder =
                    new AudioDecoder(extractor, audioCodec, "EffectNormalPlayer");
            audioDecoder.setOutput(this.audioListener);
        } else {
            extractor.release();
        }
        // Initialize speed player if data source is set
        if (hasDataSource) {
            if (this.initSpeedPlayer()) {
                this.needSpeedPlayerReset = false;
            } else if (this.errorListener != null) {
                this.errorListener.onError("EffectNormalPlayer", "prepareInternal", 2006, this.sourceUrl);
            }
        }

        // With neither track there is nothing to play, so prepare stops before PREPARE and message
        // 3 is never posted.
        if (trackIndex == -1 && !this.hasVideoTrack) {
            FormattedLogger.logDebug("EffectNormalPlayer", "Prepare fail, no track");
            FormattedLogger.logError("EffectNormalPlayer", "Prepare fail, no video track");
            if (this.errorListener != null) {
                TaskRunner.post(() -> NormalPlayer.this.reportNoVideoTrack());
            }
            return;
        }

        // Missing audio is reported but playback continues on the wall clock.
        if (trackIndex == -1) {
            FormattedLogger.logError("EffectNormalPlayer", "Prepare fail, no audio track");
            if (this.errorListener != null) {
                TaskRunner.post(() -> NormalPlayer.this.reportNoAudioTrack());
            }

            this.noAudioTrack = true;
        }

        // Missing video is reported but audio-only preparation continues.
        if (!this.hasVideoTrack) {
            FormattedLogger.logError("EffectNormalPlayer", "Prepare fail, no video track");
            if (this.errorListener != null) {
                TaskRunner.post(() -> NormalPlayer.this.reportNoVideoTrackPath());
            }
        }
        this.resetPlaybackState();

        // Starting then pausing leaves the decoder ready but holding output until internalPlay
        // resumes it.
        if (this.audioDecoder != null) {
            this.audioDecoder.start();
            this.audioDecoder.pause();
        }

        // Message 3 then waits for the first video frame before any seek or render.
        this.playState = PlayState.PREPARE;
        this.postMessage(3);
    }

    private void reportAudioFormatError(MediaFormat format, Exception error) {
        this.errorListener.onError("EffectNormalPlayer", "prepareInternal", 2003, "audioFormat:" + format + ",info:" + error.getMessage());
    }

    private void reportNoVideoTrack() {
        this.errorListener.onError("EffectNormalPlayer", "prepareInternal", 2008, "no Track");
    }

    private void reportNoAudioTrack() {
        this.errorListener.onError("EffectNormalPlayer", "prepareInternal", 2001, "no audioTrack,path:" + this.mediaPath);
    }

    private void reportNoVideoTrackPath() {
        this.errorListener.onError("EffectNormalPlayer", "prepareInternal", 2007, "no video Track,path:" + this.mediaPath);
    }

    /**
     * Replaces any existing speed player with a looping one on sourceUrl, parked at
     * startPositionMs and paused. Returns false when prepare fails or any step throws, and callers
     * then report an error.
     */
    private boolean initSpeedPlayer() {
        if (this.speedPlayer != null) {
            this.speedPlayer.release();
            this.speedPlayer = null;
        }

        this.speedPlayer = new AudioSpeedPlayer();

        try {
            this.speedPlayer.setOnErrorListener((tag, method, code, info) -> NormalPlayer.this.onSpeedPlayerError(tag, method, code, info));
            this.speedPlayer.setDecodeListener(this.emptyAudioListener);
            this.speedPlayer.setLooping(true);
            this.speedPlayer.setDataSource(this.sourceUrl);
            this.speedPlayer.setVolume(this.playerVolume);
            if (!this.speedPlayer.prepare()) {
                return false;
            }

            this.speedPlayer.start();
            this.speedPlayer.seekTo((int) this.startPositionMs);
            this.speedPlayer.pause();
            return true;
        } catch (Exception e) {
            FormattedLogger.logError(e.getMessage());

            e.printStackTrace();
            return false;
        }
    }

    /**
     * Reports the speed player's own error, then forwards it to errorListener under a fixed code
     * with the original code in the info text.
     */
    private void onSpeedPlayerError(final String tag, final String method, final int code, final String info) {
        ErrorReporter.report(tag, method, code, info);
        if (this.errorListener != null) {
            this.errorListener.onError(tag, method, 2004, "code:" + code + ",info:" + info);
        }
    }

    /**
     * Subclasses can override both getters to supply surfaces for prepare.
     */
    protected Surface getRenderSurface() {
        return this.renderSurface;
    }

    protected Surface getDecodeSurface() {
        return this.decodeSurface;
    }

    /**
     * Waits until the video controller is ready, then renders the first frame
     * or applies a seek requested before the player was ready.
     */
    private void waitForVideoReady() {
        // Polls every 10 ms on the handler thread. No other message, release included, is handled
        // until isFrameReady() returns true.
        while (!videoController.isFrameReady()) {
            synchronized (this) {
                try {
                    this.wait(10L);
                } catch (InterruptedException e) {
                    FormattedLogger.logError(e.getMessage());

                    e.printStackTrace();
                }
            }
        }
        // The first frame is fetched near the current pts once the controller is ready.
        Player.FrameInfo info = videoController.fetchFrame(videoPtsUs, syncWindowMs, audioEnded);
        boolean applySeek;
        long targetUs;
        // Reading and clearing the pending seek under the same monitor as requestSeek means a seek
        // arriving now is either taken here or posted directly, not lost.
        synchronized (this) {
            // Once this is true, later requestSeek calls post message 5 instead of being held.
            frameReady = this.videoController.isPrepared();
            if (this.videoController.isFinished()) {
                return;
            }
            if (info == null) {
                // Video not ready; re-check shortly
                postMessage(3);
                return;
            }
            applySeek = this.seekPending;
            targetUs = this.seekTargetUs;
            this.seekPending = false;
            this.seekTargetUs = 0;
        }
        // Apply a pending seek before rendering
        if (applySeek) {
            this.videoController.setPosition(targetUs);
            if (audioDecoder != null) {
                this.audioDecoder.seekTo(targetUs);
                this.updatePtsUs(audioDecoder.getPosition());
            }
            postMessage(3);
        } else {
            renderFrame(info);
        }
    }

    /**
     * Restarts the video controller and zeroes the clock and byte counters, then posts onPrepare
     * to the main looper when a prepare listener is set.
     */
    private void resetPlaybackState() {
        if (this.hasVideoTrack && this.videoController != null) {
            this.videoController.release();
            this.videoController.start();
        }

        this.updatePtsUs(0L);
        this.bytesWritten = 0;
        this.playStartUs = 0L;
        this.lastSeekClockUs = -1L;

        if (this.prepareCallback != null) {
            new Handler(Looper.getMainLooper()).post(() -> NormalPlayer.this.notifyPrepared());
        }
    }

    private void notifyPrepared() {
        this.prepareCallback.onPrepare();
    }

    /**
     * Ignored in PAUSE, FINISH and PREPARE, so a pause right after prepare and before play does
     * nothing.
     */
    private void internalPause() {
        FormattedLogger.logDebug("EffectNormalPlayer", "EffectNormalPlayer pauseInternal state is " + this.playState);
        if (this.playState != PlayState.PAUSE && this.playState != PlayState.FINISH && this.playState != PlayState.PREPARE) {
            if (this.hasAudioTrack) {
                if (this.audioDecoder != null) {
                    this.audioDecoder.pause();
                }

                if (this.audioTrack != null && this.audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    try {
                        this.audioTrack.pause();
                        // Set to 0 so the latency estimate starts again from the next write after
                        // resume.
                        this.bytesWritten = 0;
                    } catch (Exception e) {
                        FormattedLogger.logError(e.getMessage());

                        e.printStackTrace();
                    }
                }
            }

            if (this.hasDataSource && this.speedPlayer != null) {
                // Captured before the speed player is paused, so the clock reading still includes
                // its running position.
                this.pausedPositionUs = this.computePtsUs();
            }

            if (this.hasDataSource && this.speedPlayer != null) {
                this.speedPlayer.pause();
            }

            if (this.hasVideoTrack && this.videoController != null) {
                this.videoController.pause();
            }

            this.playState = PlayState.PAUSE;
        }
    }

    /**
     * Posts message 4; internalPlay runs on the handler thread.
     */
    public void requestPlay() {
        this.postMessage(4);
    }

    /**
     * Starts playback; restarts from the beginning when playback had finished.
     */
    private void internalPlay() {
        // Starts or restarts playback and queues the first pump step.
        if (this.playState == PlayState.PLAY) {
            return;
        }
        // While a held seek waits for the first frame, play keeps reposting itself, so it runs
        // only after waitForVideoReady has applied the seek.
        if (this.seekPending) {
            postMessage(4);
            return;
        }
        // After a finish, playback restarts from 0 on video, audio and the clock.
        if (this.playState == PlayState.FINISH) {
            if (this.videoController != null) {
                this.videoController.seekTo(0L);
            }
            if (audioDecoder != null) {
                audioDecoder.seekTo(0L);
            }
            this.updatePtsUs(0L);
        }
        if (this.hasAudioTrack) {
            audioFrameReady.set(false);
            if (this.audioDecoder != null) {
                this.audioDecoder.resume();
            }
            if (this.audioTrack != null) {
                try {
                    this.audioTrack.play();
                } catch (IllegalStateException e) {
                    FormattedLogger.logError(e.getMessage());

                    e.printStackTrace();
                }
            }
        }
        if (this.hasVideoTrack && this.videoController != null) {
            this.videoController.resume();
        }
        // A source url changed by setSource is loaded into a fresh speed player before it is
        // positioned below.
        if (this.hasDataSource && this.needSpeedPlayerReset) {
            if (!this.initSpeedPlayer() && this.errorListener != null) {
                this.errorListener.onError("EffectNormalPlayer", "startInternal", 2006, this.sourceUrl);
            }

            this.needSpeedPlayerReset = false;
        }

        // After a finish the speed player returns to startPositionMs; otherwise it goes to
        // startPositionMs plus the paused position, e.g. 2000 ms plus 1,500,000 µs seeks to 3500
        // ms.
        if (this.playState == PlayState.FINISH) {
            if (this.hasDataSource && this.speedPlayer != null) {
                this.speedPlayer.start();
                this.speedPlayer.resume();
                this.speedPlayer.seekTo((int) this.startPositionMs);
            }
        } else if (this.hasDataSource && this.speedPlayer != null) {
            this.speedPlayer.start();
            this.speedPlayer.seekTo((int) (this.startPositionMs + this.pausedPositionUs / 1000L));
            this.speedPlayer.resume();
        }
        // Coming from PAUSE keeps playStartUs, so the wall clock does not restart at zero.
        if (playState != PlayState.PAUSE) {
            this.bytesWritten = 0;
            this.playStartUs = 0L;
            this.lastSeekClockUs = -1L;
        }

        this.playState = PlayState.PLAY;
        this.postMessage(1);
    }

    /**
     * Resumes playback from pause.
     */
    private void internalResume() {
        FormattedLogger.logDebug("DebugEffectEditor", "EffectNormalPlayer resumeInternal call: " + this);
        if (this.playState == PlayState.PLAY) {
            return;
        }
        if (this.hasAudioTrack) {
            if (this.audioDecoder != null) {
                this.audioDecoder.resume();
            }
            if (this.audioTrack != null) {
                try {
                    this.audioTrack.play();
                } catch (IllegalStateException e) {
                    FormattedLogger.logDebug("DebugEffectEditor", "mAudioTrack.play() error:" + e.getMessage());
                }
            }
        }
        if (this.hasVideoTrack && this.videoController != null) {
            this.videoController.resume();
        }
        if (this.hasDataSource && this.speedPlayer != null) {
            this.speedPlayer.start();
            this.speedPlayer.resume();
        }
        this.playState = PlayState.PLAY;
        this.postMessage(1);
    }

    /**
     * Called from any thread. Before the first frame, or while a seek is already held, only the
     * newest target is kept, e.g. 1200 ms becomes 1,200,000 µs. Otherwise any queued seek message
     * is removed so only the latest seek runs.
     */
    public void requestSeek(long positionMs) {
        synchronized (this) {
            if (!this.frameReady || this.seekPending) {
                this.seekPending = true;
                this.seekTargetUs = positionMs * 1000L;
                return;
            }
        }

        NormalPlayer.SeekRequest seekReq = new NormalPlayer.SeekRequest();
        seekReq.targetMs = positionMs;
        this.removeMessage(5);
        this.postMessageWithObject(5, seekReq);
    }

    /**
     * Passing a null segment detaches the current effect segment from the timeline.
     */
    private void clearEffectPipeline() {
        if (this.timelineController != null) {
            this.timelineController.setSource((Segment) null);
        }
    }

    protected void applyEffect(Segment segment) {
        if (this.timelineController != null) {
            this.timelineController.setSource(segment);
        }
    }

    /**
     * Clears the effect segment first. While playing nothing else moves; otherwise video, audio,
     * the speed player and the clock all jump to the target, e.g. 3000 ms with startPositionMs
     * 2000 seeks the speed player to 5000 ms.
     */
    public void internalSeek(long positionMs, boolean seekSpeedPlayer) {
        long positionUs = positionMs * 1000L;

        this.clearEffectPipeline();
        if (this.playState == PlayState.PLAY) {
            this.seeking = false;
            return;
        }

        this.seeking = true;
        if (this.hasVideoTrack && this.videoController != null) {
            this.videoController.setPosition(positionUs);
        }

        if (this.hasAudioTrack && this.audioDecoder != null) {
            this.audioDecoder.seekTo(positionUs);
        }

        if (this.hasDataSource && seekSpeedPlayer && this.speedPlayer != null) {
            this.speedPlayer.seekTo((int) (this.startPositionMs + positionMs));
        }

        this.bytesWritten = 0;
        this.updatePtsUs(positionUs);
        this.lastSeekClockUs = System.nanoTime() / 1000L;
        // Backdating the start makes the wall clock read the seek position at once when there is
        // no audio track.
        this.playStartUs = System.nanoTime() / 1000L - positionUs;
        // A seek after a finish becomes PAUSE, so the next play continues from the seek point
        // instead of restarting from 0.
        if (this.playState == PlayState.FINISH) {
            this.playState = PlayState.PAUSE;
        }
    }

    /**
     * Posting 1 draws one frame at the new position; pumpFrame reposts only when the state is
     * PLAY.
     */
    private void handleSeekMessage(long positionMs) {
        this.internalSeek(positionMs, true);
        this.postMessage(1);
    }

    /**
     * Waking the sync wait first keeps the handler thread from sleeping in waitForSync before it
     * reaches the stop message.
     */
    public void requestStop() {
        this.wakeSyncWaiters();
        this.postMessage(7);
    }

    /**
     * Removes queued prepare, play, pump, pause, seek and stop messages; release, finish, effect
     * and resume messages stay queued. The audio decoder is dropped, so play after stop needs a
     * new prepare, and the state becomes PREPARE.
     */
    private void internalStop() {
        this.removeMessage(1);
        this.removeMessage(6);
        this.removeMessage(5);
        this.removeMessage(2);
        this.removeMessage(3);
        this.removeMessage(7);
        this.removeMessage(4);
        if (this.hasVideoTrack && this.videoController != null) {
            this.videoController.reset();
        }
        if (this.hasAudioTrack) {
            if (this.audioDecoder != null) {
                // Detaches audioListener before the decoder is stopped.
                audioDecoder.setOutput(null);
                this.audioDecoder.stop();
                this.audioDecoder = null;
            }
            if (this.audioTrack != null) {
                if (this.audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
                    try {
                        this.audioTrack.stop();
                    } catch (IllegalStateException e) {
                        FormattedLogger.logError("EffectNormalPlayer", "mAudioTrack.stop() error:" + e.getMessage());
                    }
                }
            }
        }

        if (this.hasDataSource && this.speedPlayer != null) {
            this.speedPlayer.stop();
            this.speedPlayer.setOnErrorListener(null);
        }

        if (this.timelineController != null) {
            this.timelineController.pause();
        }

        this.frameReady = false;
        this.seekPending = false;
        this.seekTargetUs = 0L;
        // Forces renderFrame to rebuild the offscreen buffer on the next frame.
        this.offscreenBuffer = null;
        this.playState = PlayState.PREPARE;
        synchronized (this) {
            this.stopped = true;
        }
    }

    /**
     * Blocks the caller until internalRelease finishes. wait releases this monitor, so the handler
     * thread can enter its synchronized blocks, and the sync wait is woken each round so a frame
     * sleep cannot stall the release. An interrupt during the wait is restored afterwards.
     */
    public void releaseAndWait() {
        boolean interrupted = false;
        synchronized (this) {
            if (this.released.get()) {
                return;
            }

            this.removeMessage(1);
            this.removeMessage(6);
            this.removeMessage(5);
            this.removeMessage(2);
            this.removeMessage(3);
            this.removeMessage(4);
            this.postMessage(8);

            while (!this.released.get()) {
                try {
                    this.wakeSyncWaiters(); // Wake render thread to prevent hang
                    this.wait(50L);
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }

            if (interrupted) {
                Thread.currentThread().interrupt();
            }

        }
    }

    /**
     * Runs on the handler thread: stops if needed, quits the looper, releases audio, video, GL and
     * speed player resources, and finally sets released and notifies releaseAndWait.
     */
    private void internalRelease() {
        if (!this.stopped) {
            this.internalStop();
        }

        this.handlerThread.quit();
        this.handlerThread = null;
        if (this.hasAudioTrack && this.audioTrack != null) {
            this.audioTrack.release();
        }

        if (this.hasVideoTrack) {
            if (this.videoController != null) {
                this.videoController.releaseTextures();
                this.videoController = null;
            }

            if (this.frameRenderer != null) {
                this.frameRenderer.release();
            }

            if (this.filterChain != null) {
                this.filterChain.release();
            }
        }

        if (this.eglCore != null) {
            if (this.eglSurface != null) {
                // Holding renderLock keeps any other holder of the lock from using the context
                // while it is destroyed.
                this.renderLock.lock();
                this.eglCore.makeNothingCurrent();
                this.eglCore.releaseSurface(this.eglSurface);
                this.eglCore.release();
                this.eglSurface = null;
                this.eglCore = null;
                this.renderLock.unlock();
            }
        }

        if (this.hasDataSource && this.speedPlayer != null) {
            this.speedPlayer.release();
            this.speedPlayer = null;
        }

        this.playState = PlayState.INIT;
        synchronized (this) {
            this.released.set(true);
            this.notifyAll();
        }
    }

    /**
     * Runs on the caller's thread under this monitor; the timeline is started before it receives
     * the clip timeline.
     */
    public synchronized void addEffect(ClipTimeline timeline) {
        this.timelineController.start();
        this.timelineController.setTimeline(timeline);
    }

    /**
     * Message 10 applies the segment on the handler thread through applyEffect.
     */
    public void postEffect(Segment segment) {
        this.postMessageWithObject(10, segment);
    }

    /**
     * Convert bytes to microseconds.
     */
    private long bytesToUs(long bytes) {
        // (bytes / (channelCount * 16 / 8)) * 1000000 * speedRatio / sampleRate
        return (long) ((bytes / (((long) channelCount) * 16 / 8)) * 1000000 * speedRatio / sampleRate);
    }

    /**
     * Get AudioTrack buffer latency in microseconds.
     */
    private long getAudioTrackLatencyUs() {
        try {
            // Bytes written but not yet played by the AudioTrack
            return this.bytesToUs(this.bytesWritten - this.audioTrack.getPlaybackHeadPosition() * 2 * channelCount);
        } catch (IllegalStateException e) {
            return 0;
        }
    }

    /**
     * Splits the data into audioBufferSize chunks: 10,000 bytes with a 4096-byte buffer writes
     * 4096, 4096 and 1808. Each chunk moves the clock forward by its duration and then raises it
     * to the buffer's pts when it lags behind, so the clock never moves backward here. Chunks are
     * skipped, not retried, while the track is uninitialized or stopped.
     */
    private void writeAudioPcm(byte[] data, MediaCodec.BufferInfo bufferInfo) {
        if (this.pitchRatio == 1.0f && this.stretchRatio == 1.0f && this.tempoRate == 1.0f && this.speedRatio == 1.0f) {
            // Write directly to AudioTrack in chunks that fit the buffer.
            // No speed adjustment needed.
            int offset = 0;
            int totalLen = data.length;
            do {
                int writeSize = totalLen > this.audioBufferSize ? this.audioBufferSize : totalLen;
                if (this.audioTrack != null && this.audioTrack.getState() == AudioTrack.STATE_INITIALIZED && this.audioTrack.getPlayState() != AudioTrack.PLAYSTATE_STOPPED) {
                    this.audioTrack.write(data, offset, writeSize);
                    synchronized (this.positionLock) {
                        this.bytesWritten += writeSize;
                        this.updatePtsUs(this.audioPtsUs + this.bytesToUs(writeSize));
                        if (this.audioPtsUs < bufferInfo.presentationTimeUs) {
                            this.updatePtsUs(bufferInfo.presentationTimeUs);
                        }
                    }
                }
                offset += writeSize;
                totalLen -= writeSize;
            } while (totalLen > 0);
        }
    }

    /**
     * Any channel count other than 1 is played as stereo, always as 16-bit PCM. The fallback
     * buffer holds 100 ms: 44100 Hz stereo gives 17,640 bytes.
     */
    private void createAudioTrack() {
        int channelConfig;
        if (this.channelCount == 1) {
            channelConfig = AudioFormat.CHANNEL_OUT_MONO;
        } else {
            channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
        }

        int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        this.audioBufferSize = AudioTrack.getMinBufferSize(this.sampleRate, channelConfig, audioFormat);
        if (this.audioBufferSize <= 0) {
            this.audioBufferSize = this.sampleRate * this.channelCount * 2 * 100 / 1000;
        }

        this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, this.sampleRate, channelConfig, audioFormat, this.audioBufferSize, AudioTrack.MODE_STREAM);
        this.audioTrack.setStereoVolume(this.trackVolume, this.trackVolume);
    }

    /**
     * Called only while playing. Records the wall-clock position when there is no audio, and
     * outside RENDER_MODE holds back frames ahead of the clock. Example: a frame at 1,100,000 µs
     * against a clock of 1,000,000 is 90,000 µs ahead after the 10 ms allowance, above 15,000, so
     * the thread waits 90 ms.
     */
    protected void handleVideoFrame(Player.FrameInfo info) {
        this.markPlayStart();
        if (this.noAudioTrack) {
            this.noAudioPositionUs = this.computePtsUs();
        }

        if (this.playMode != PlayMode.RENDER_MODE) {
            long timestamp = info.timestamp;
            long aheadUs = this.videoController.convertTime(timestamp) - this.computePtsUs() - 10000L;
            if (aheadUs > this.syncWindowMs * 1000) {
                this.waitForSync(aheadUs / 1000L);
            }
        }
    }

    /**
     * A timed wait on waitLock; wakeSyncWaiters ends it early, and an interrupt is only logged.
     */
    private void waitForSync(long timeoutMs) {
        synchronized (this.waitLock) {
            try {
                this.waitLock.wait(timeoutMs);
            } catch (InterruptedException e) {
                FormattedLogger.logError(e.getMessage());

                e.printStackTrace();
            }
        }
    }

    private void wakeSyncWaiters() {
        synchronized (this.waitLock) {
            this.waitLock.notifyAll();
        }
    }

    /**
     * A different url flags the speed player for rebuild at the next play; the same url only
     * updates start and duration. A null url releases the speed player at once and returns the
     * clock to the audio track.
     */
    public void setSource(String url, long start, long duration) {
        if (url != null && !url.equals(this.sourceUrl)) {
            this.needSpeedPlayerReset = true;
        }

        if (url != null) {
            this.hasDataSource = true;
            this.sourceUrl = url;
            this.startPositionMs = start;
            this.clipDurationMs = duration;
        } else {
            this.hasDataSource = false;
            this.sourceUrl = null;
            audioFrameReady.set(false);
            if (this.speedPlayer != null) {
                this.speedPlayer.release();
                this.speedPlayer = null;
            }
        }
    }

    /**
     * Applies to the current AudioTrack and, through createAudioTrack, to any built later.
     */
    public void setTrackVolume(float volume) {
        this.trackVolume = volume;
        if (this.audioTrack != null) {
            try {
                this.audioTrack.setStereoVolume(volume, volume);
            } catch (Exception e) {
                FormattedLogger.logError("EffectNormalPlayer", "error:" + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Applies to the current speed player and to any built later by initSpeedPlayer.
     */
    public void setPlayerVolume(float volume) {
        this.playerVolume = volume;
        if (this.speedPlayer != null) {
            try {
                this.speedPlayer.setVolume(volume);
            } catch (Exception e) {
                FormattedLogger.logError("EffectNormalPlayer", "error:" + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Pauses only the speed player on the caller's thread; playState and the handler loop are
     * unchanged.
     */
    public void pauseSpeedPlayer() {
        if (this.hasDataSource && this.speedPlayer != null) {
            this.speedPlayer.pause();
        }
    }

    /**
     * Only the FALCON_MODE branch of audioListener compares audioPtsUs with this value.
     */
    public void setCutOffMs(long cutOffMs) {
        // Convert milliseconds to microseconds for internal comparison
        this.cutOffUs = cutOffMs * 1000L;
    }

    public void onEffectChanged(Segment segment) {
    }

    public void onSourceEvent(String event) {
    }

    /**
     * Debug builds only. Example: 48 frames counted over 1600 ms logs 30 fps, then a new window
     * starts.
     */
    private void countRenderFps() {
        if (NierConfig.isDebug()) {
            ++this.frameCount;
            if (this.fpsWindowStartMs == 0L) {
                this.fpsWindowStartMs = System.currentTimeMillis();
            } else {
                long now = System.currentTimeMillis();
                long diff = now - this.fpsWindowStartMs;
                if (diff >= 1000L) {
                    this.fpsWindowStartMs = now;
                    double fps = (double) this.frameCount * 1000.0D / (double) diff;
                    Log.i("FPS_NORMAL_PLAYER", "render frame rate is " + fps);
                    this.frameCount = 0;
                }
            }
        }
    }

    /**
     * Render a video frame: draw the decoded texture through the effect timeline
     * and filters, then to the display surface.
     */
    public void renderFrame(Player.FrameInfo info) {
        // Draws in render and falcon modes, which both own an EGL surface. The EGL context is made
        // current under renderLock and released again before unlocking, so another thread can take it.
        seeking = false;
        // Clock sync runs only while playing and not pending finish, so a first frame or a seek
        // frame shown while paused is drawn at once.
        if (!this.pendingFinish && this.playState == PlayState.PLAY) {
            this.handleVideoFrame(info);
        }
        if (this.playMode != PlayMode.DECODE_MODE) {
            float[] transformMatrix = this.videoController.getTransformMatrix();
            this.renderLock.lock();
            this.eglCore.makeCurrent(this.eglSurface);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            this.frameRenderer.updateFrame(info.textureId);
            this.frameRenderer.setTransformMatrix(transformMatrix);
            // The timeline receives the renderer's texture and the frame timestamp, which
            // pumpFrame has set to the audio clock.
            int sourceTextureId = this.frameRenderer.getTextureId();

            if (this.timelineController != null) {
                sourceTextureId = this.timelineController.process(this.frameRenderer.getWidth(), this.frameRenderer.getHeight(), sourceTextureId, info.timestamp);
            }

            int filterWidth = this.frameRenderer.getWidth();
            int filterHeight = this.frameRenderer.getHeight();
            int filterFinishedTextureId;
            // A DefaultFilter is created on first use and used both for the crop pass and for the
            // final draw.
            if (this.filterChain == null) {
                this.filterChain = new DefaultFilter();
                this.filterChain.init();
            }

            if (this.offscreenBuffer == null) {
                this.offscreenBuffer = new PingPongBuffer(this.frameRenderer.getWidth(), this.frameRenderer.getHeight());
            }

            if (this.hasExtraFilter) {
                // Draw the cropped area to the offscreen buffer
                float[] cropMatrix = MatrixUtils.identity();
                MatrixUtils.applyCrop(cropMatrix, this.frameRenderer.getWidth(), this.frameRenderer.getHeight(), this.cropX, this.cropY, this.cropWidth, this.cropHeight);
                // The crop pass renders into offscreenBuffer, and the scale step then fits the
                // crop size rather than the full frame.
                filterFinishedTextureId = this.filterChain.process(true, this.offscreenBuffer, sourceTextureId, cropMatrix);
                filterWidth = this.cropWidth;
                filterHeight = this.cropHeight;
            } else {
                filterFinishedTextureId = sourceTextureId;
            }

            // Sets the color used by later glClear calls.
            GLES20.glClearColor(0.1725f, 0.1725f, 0.1725f, 1.0f);
            // Draw to screen, perform scaling
            float[] finalMatrix = MatrixUtils.identity();
            // Maps the filtered width and height onto the view size before drawing to the default
            // surface.
            MatrixUtils.applyScale(finalMatrix, 2, filterWidth, filterHeight, this.viewWidth, this.viewHeight);
            this.filterChain.draw(this.viewWidth, this.viewHeight, filterFinishedTextureId, finalMatrix);
            if (this.surfaceReady) {
                this.eglCore.setPresentationTime(this.eglSurface, System.currentTimeMillis() * 1000L);
                this.eglCore.swapBuffers(this.eglSurface);
            }
            this.countRenderFps();
            // Unlock egl after rendering is complete
            this.eglCore.makeNothingCurrent();
            this.renderLock.unlock();
        }
    }

    /**
     * Marks video input ended; the finish message is posted now only if audio has ended or is
     * absent, otherwise audioListener posts it on audio end of stream.
     */
    private void onInputEof() {
        this.inputEnded = true;
        if (audioEnded || noAudioTrack) {
            this.pendingFinish = false;
            this.postMessage(9);
        }
        // If audio is still pending, finishing waits for the audio end of stream
    }

    /**
     * Pauses and flushes audio, pauses video, enters FINISH and zeroes the clock counters. Both
     * end flags are cleared so the next run waits for fresh end events, and listeners are notified
     * through the TaskRunner.
     */
    private void handleEndOfStream() {
        if (this.audioDecoder != null) {
            this.audioDecoder.pause();
            this.audioEnded = true;
        }

        if (this.audioTrack != null && this.audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
            try {
                this.audioTrack.pause();
                this.audioTrack.flush();
            } catch (IllegalStateException e) {
                FormattedLogger.logError(e.getMessage());

                e.printStackTrace();
            }
        }

        if (this.videoController != null) {
            this.videoController.pause();
            this.inputEnded = true;
        }

        this.playState = PlayState.FINISH;
        this.bytesWritten = 0;
        this.playStartUs = 0L;
        this.pausedPositionUs = 0L;
        this.inputEnded = false;
        this.audioEnded = false;
        TaskRunner.post(() -> NormalPlayer.this.notifyFinished());
    }

    /**
     * Runs the Action first, then the FinishListener with owner.
     */
    private void notifyFinished() {
        if (this.finishListener != null) {
            this.finishListener.run();
        }

        if (this.finishCallback != null) {
            this.finishCallback.onFinished(this.owner);
        }
    }

    /**
     * Every clock update passes through here so the video and audio pts never differ.
     */
    private void updatePtsUs(long pts) {
        this.audioPtsUs = pts;
        this.videoPtsUs = this.audioPtsUs;
    }

    /**
     * Only the first handled frame after a reset sets the start; later frames keep it.
     */
    private void markPlayStart() {
        if (this.playStartUs == 0L) {
            this.playStartUs = System.nanoTime() / 1000L;
        }
    }

    /**
     * Synchronized on this, the monitor releaseAndWait holds while posting release. Once released,
     * nothing more is queued.
     */
    private synchronized void postMessage(int what) {
        if (this.released.get()) {
            return;
        }
        Message msg = this.handler.obtainMessage(what);
        this.handler.sendMessage(msg);
    }

    private void postMessageWithObject(int what, Object obj) {
        if (this.released.get()) {
            return;
        }
        Message msg = this.handler.obtainMessage(what);
        msg.obj = obj;
        this.handler.sendMessage(msg);
    }

    /**
     * Does nothing after release.
     */
    private void removeMessage(int what) {
        if (this.released.get()) {
            return;
        }
        this.handler.removeMessages(what);
    }

    /**
     * Carries the seek target in milliseconds to message 5.
     */
    protected class SeekRequest {
        public long targetMs;
    }
}
