/*
 * Decodes an extractor's compressed audio on a dedicated thread and pushes each decoded buffer,
 * format change and end of stream to a DecodeListener. The caller-thread controls start, pause,
 * resume, stop and seekTo only change flags, the extractor position or thread state. The decode
 * thread acts on them at the top of each loop pass through decodeCallback, parking while paused
 * and flushing the codec after a seek. One ReentrantLock serializes extractor access and the pause
 * and flush handshakes, and its Condition wakes the parked thread. With looping on, end of stream
 * calls seekTo from the decode thread itself.
 */
package com.garbeto.media.audiodecode;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;

import com.garbeto.media.nier.FormattedLogger;
import com.garbeto.media.common.io.StreamCloser;
import com.garbeto.media.codec.MediaCodecWrapper;
import com.garbeto.media.shortvideo.audio.DecodeListener;
import com.garbeto.media.utils.ErrorReporter;

import java.nio.ByteBuffer;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class AudioDecoder {
    /**
     * Set by start and cleared by stop; a pending flush is applied only while this is true.
     */
    private volatile boolean started;
    /**
     * Read by awaitResume on the decode thread and written under lock through dispatchCommand.
     */
    private volatile boolean paused;
    /**
     * Raised by a seek and lowered once the decode thread has flushed the codec.
     */
    private volatile boolean flushing;
    /**
     * Only stop sets this and nothing here clears it; pause returns early once it is true.
     */
    private volatile boolean stopped;
    private DecodeThread decodeThread;
    /**
     * Held around extractor reads and seeks, command dispatch and each tick, so a caller-thread
     * seek never interleaves with readSampleData.
     */
    private ReentrantLock lock = new ReentrantLock();
    private Condition condition = lock.newCondition();
    /**
     * onLoop runs the per-pass tick; onSeek restarts from the loop point at end of stream.
     */
    private DecodeCallback decodeCallback = new DecodeCallback() {
        @Override
        public void onSeek(long position) {
            seekTo(position);
        }

        @Override
        public void onLoop() {
            onDecodeTick();
        }
    };

    public AudioDecoder(MediaExtractor extractor, MediaCodecWrapper codec,
                        String tag) {
        this.decodeThread = new DecodeThread(extractor, codec, tag);
    }

    /**
     * running must be set before Thread.start so the decode loop is entered, and the extractor is
     * rewound to 0 with inputEnded cleared before the thread can read.
     */
    public synchronized void start() {
        if (started) {
            return;
        }
        started = true;
        decodeThread.setRunning(started);
        decodeThread.rewindExtractor();
        decodeThread.clearInputEnded();
        decodeThread.setCallback(decodeCallback);
        decodeThread.start();
    }

    /**
     * Only raises the flag; the thread parks at its next tick, so a feed and drain already in
     * progress still finish, each waiting up to 12 ms.
     */
    public synchronized void pause() {
        if (!started) {
            return;
        }
        if (paused) {
            return;
        }
        if (stopped) {
            return;
        }
        lock.lock();
        dispatchCommand(Command.PAUSE);
        lock.unlock();
    }

    /**
     * Condition.signal needs its lock held, hence the lock around the dispatch.
     */
    public synchronized void resume() {
        if (!started) {
            return;
        }
        if (!paused) {
            return;
        }
        lock.lock();
        dispatchCommand(Command.RESUME);
        lock.unlock();
    }

    public synchronized void stop() {
        if (!started) {
            return;
        }
        // Order matters: clearing running lets the loop exit after its current pass, RESUME wakes
        // a thread parked in awaitResume, and join(0) waits with no time limit for run's finally
        // to release the codec and extractor.
        stopped = true;
        started = false;
        decodeThread.setRunning(started);
        lock.lock();
        dispatchCommand(Command.RESUME);
        lock.unlock();
        try {
            decodeThread.join(0);
        } catch (InterruptedException e) {
            // If the caller is interrupted, stop returns without waiting for the thread.
            e.printStackTrace();
        }
    }

    public void setLoop(boolean loop) {
        decodeThread.setLoopEnabled(loop);
    }

    public void setOutput(DecodeListener output) {
        decodeThread.setOutput(output);
    }

    public void setLoopStartTime(long startTime) {
        decodeThread.setLoopStartTime(startTime);
    }

    /**
     * sampleTime is updated only by seekExtractor, so this reports the last seek position and does
     * not advance during playback.
     */
    public long getPosition() {
        return decodeThread.getSampleTime();
    }

    /**
     * Can run on the caller's thread or on the decode thread at end of stream. The extractor is
     * moved as soon as feedInput is not reading from it. The codec flush waits for the next decode
     * tick.
     */
    public void seekTo(long startFrameTime) {
        // The extractor seek and the SEEK flag are set in one locked block, so the next tick sees
        // a position and a pending flush that match.
        lock.lock();
        // startTime also becomes the re-seek target of flushCodec and the loop target when
        // loopStartTime is 0 or negative.
        decodeThread.setStartTime(startFrameTime);
        decodeThread.seekExtractor(startFrameTime);
        dispatchCommand(Command.SEEK);
        lock.unlock();
    }

    /**
     * Callers hold lock, as Condition.signal requires. SEEK signals nothing, so a seek made while
     * paused is applied only after resume.
     */
    private void dispatchCommand(int command) {
        switch (command) {
            case Command.PAUSE:
                paused = true;
                break;
            case Command.RESUME:
                paused = false;
                condition.signal();
                break;
            case Command.SEEK:
                flushing = true;
                break;
            case Command.FLUSHED:
                flushing = false;
                condition.signal();
                break;
        }
    }

    /**
     * Pause is honoured before a pending flush, so a seek issued while paused is flushed right
     * after resume and before the next feed.
     */
    private void onDecodeTick() {
        lock.lock();
        awaitResume();
        applyPendingFlush();
        lock.unlock();
    }

    /**
     * Waits once, not in a loop; await releases lock while parked and takes it back before
     * returning. An interrupt is printed and the tick goes on.
     */
    private void awaitResume() {
        if (paused) {
            try {
                condition.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void applyPendingFlush() {
        // Skipped after stop because started is false. inputEnded is cleared so feeding restarts
        // after an end of stream.
        if (flushing && started) {
            decodeThread.clearInputEnded();
            decodeThread.flushCodec();
            dispatchCommand(Command.FLUSHED);
        }
    }

    private class DecodeThread extends Thread {
        private MediaExtractor extractor;
        private MediaCodecWrapper codec;
        /**
         * Filled in prepare after the codec starts; outputBuffers is refreshed on
         * INFO_OUTPUT_BUFFERS_CHANGED.
         */
        private ByteBuffer[] inputBuffers, outputBuffers;
        private MediaCodec.BufferInfo bufferInfo;
        private DecodeListener output;
        private DecodeCallback callback;
        private boolean loop;
        private long startTime;
        /**
         * Used as the loop restart point instead of startTime when greater than 0.
         */
        private long loopStartTime;
        private long sampleTime;
        private volatile boolean running;
        /**
         * Set once the extractor has no further sample; cleared by start and by each flush.
         */
        private volatile boolean inputEnded;
        private String tag;

        DecodeThread(MediaExtractor extractor,
                     MediaCodecWrapper codec, String tag) {
            super("AudioDecoder-" + tag);
            this.extractor = extractor;
            this.codec = codec;
            this.tag = "Audio Decoder(" + tag + ")";
        }

        /**
         * Each pass ticks (which may park or flush), re-checks running because stop may have
         * landed while parked, feeds at most one input under lock and drains at most one output.
         * The finally releases codec and extractor even if prepare throws.
         */
        @Override
        public void run() {
            try {
            prepare();
            while (running) {
                if (callback != null) {
                    callback.onLoop();
                }
                if (!running) {
                    break;
                }
                // seekTo moves the extractor from the caller's thread, so reads take the lock too.
                lock.lock();
                try {
                    feedInput();
                } finally {
                    lock.unlock();
                }
                if (!drainOutput()) {
                    break;
                }
            }
            } finally {
                release();
            }
        }

        private void feedInput() {
            if (inputEnded) {
                return;
            }
            // Waits up to 12000 µs; a negative index, including the wrapper's -100 on an
            // exception, skips this pass.
            int index = codec.dequeueInputBuffer(12000);
            if (index >= 0) {
                ByteBuffer buffer = inputBuffers[index];
                buffer.clear();
                int size = extractor.readSampleData(buffer, 0);
                long pts = extractor.getSampleTime();
                // Stays -1 if getSampleFlags throws.
                int type = -1;
                try {
                    type = extractor.getSampleFlags();
                } catch (Exception e) {
                    FormattedLogger.logError(e.getMessage());
                    e.printStackTrace();
                    ErrorReporter.report("AudioDecoder", "feedIn", 2701, e.getMessage());
                }
                // When advance() reports no further sample, the sample just read is queued with
                // the end-of-stream flag.
                inputEnded = !extractor.advance();
                if (inputEnded) {
                    // readSampleData and getSampleTime give -1 when no sample is left, so both are
                    // clamped. Example: a last sample of 1024 bytes at 5000000 µs is queued as
                    // 1024 bytes with EOS; a -1 read at time -1 is queued as 0 bytes at 0.
                    codec.queueInputBuffer(index, 0, Math.max(size, 0), Math.max(pts, 0),
                            MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    FormattedLogger.logDebug(tag + " Input audio finish.");
                } else {
                    if (size > 0) {
                        codec.queueInputBuffer(index, 0, size, pts, type);
                    }
                }
            }
        }

        /**
         * Returns false only when an exception escapes, which ends the run loop; wrapper dequeue
         * failures come back as -100, match no branch and return true.
         */
        private boolean drainOutput() {
            try {
                int index = codec.dequeueOutputBuffer(bufferInfo, 12000);
                if (index >= 0) {
                    // Codec config output is released without reaching the listener.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        codec.releaseOutputBuffer(index, false);
                        return true;
                    }
                    ByteBuffer buffer = outputBuffers[index];
                    if (output != null) {
                        output.onBuffer(buffer, bufferInfo);
                    }
                    // The codec reuses the buffer after release, so the listener must finish with
                    // it inside onBuffer.
                    codec.releaseOutputBuffer(index, false);

                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
                        // seekTo runs on this thread; the next tick flushes the codec and clears
                        // inputEnded. Example: loopStartTime 0 and startTime 2000000 seek to
                        // 2000000 µs.
                        if (loop) {
                            if (callback != null) {
                                callback.onSeek(loopStartTime > 0 ? loopStartTime : startTime);
                            }
                            FormattedLogger.logDebug(tag + " Looping, seek to start time.");
                        } else {
                            // Without looping the loop keeps running with inputEnded set, polling
                            // for output until stop.
                            FormattedLogger.logDebug(tag + " Decode finish.");
                            if (output != null) {
                                output.onEndOfStream(false);
                            }
                        }
                    }
                } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    outputBuffers = codec.getOutputBuffers();
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat format = codec.getOutputFormat();
                    if (output != null) {
                        output.onFormatChanged(format);
                    }
                }
                return true;
            } catch (Exception ex) {
                FormattedLogger.logError(tag + " Audio decoder have some trouble...");
                ex.printStackTrace();
            }
            return false;
        }

        private void setOutput(DecodeListener output) {
            this.output = output;
        }

        private void setLoopEnabled(boolean loop) {
            this.loop = loop;
        }

        private void setCallback(DecodeCallback callback) {
            this.callback = callback;
        }

        private void setRunning(boolean running) {
            this.running = running;
        }

        private void clearInputEnded() {
            inputEnded = false;
        }

        private void rewindExtractor() {
            extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        }

        private void setLoopStartTime(long loopStartTime) {
            this.loopStartTime = loopStartTime;
        }

        private void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        private long getSampleTime() {
            return sampleTime;
        }

        private void prepare() {
            // getInputBuffers and getOutputBuffers are valid only after the codec starts, so they
            // are fetched after startCodec.
            lock.lock();
            try {
                codec.startCodec();
                inputBuffers = codec.getInputBuffers();
                outputBuffers = codec.getOutputBuffers();
                bufferInfo = new MediaCodec.BufferInfo();
            } finally {
                lock.unlock();
            }
        }

        private void flushCodec() {
            // Re-seeks because feedInput may have advanced the extractor between seekTo and this
            // flush; the flush then drops every buffer the codec still holds.
            extractor.seekTo(startTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            codec.flushCodec();
        }

        private void seekExtractor(long startTime) {
            extractor.seekTo(startTime, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
            // With SEEK_TO_PREVIOUS_SYNC this can be earlier than the requested time.
            sampleTime = extractor.getSampleTime();
        }

        private void release() {
            StreamCloser.close(codec);
            StreamCloser.close(extractor);
            FormattedLogger.logDebug(tag + " InnerRelease finish.");
        }
    }

    private interface Command {
        int PAUSE = 101;
        int RESUME = 102;
        int SEEK = 103;
        int FLUSHED = 104;
    }

    private interface DecodeCallback {
        void onLoop();

        void onSeek(long playTime);
    }
}
