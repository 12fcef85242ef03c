/*
 * Encodes queued chunks on a dedicated worker thread. queueData copies each caller chunk into a
 * new heap buffer and puts it on an unbounded queue; the worker alternates between draining all
 * ready codec output to a CodecCallback and feeding at most one queued chunk. The codec comes from
 * a CodecFactory on the worker thread and is released there on every exit path. setListener must
 * come before start, because the worker captures the listener when it is built; queueData returns
 * false before start and once the worker has finished.
 */
package com.garbeto.media.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.garbeto.media.nier.FormattedLogger;
import com.garbeto.media.common.io.StreamCloser;
import com.garbeto.media.common.log.ThreadLogger;

import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 音频硬编码类
 */

public class AudioEncoder {
    private final AudioEncoder.EncodeThread.CodecFactory factory;
    private final String tag;
    private EncodeThread worker;
    private CodecCallback listener;



    public AudioEncoder(AudioEncoder.EncodeThread.CodecFactory factory, String tag) {
        this.factory = factory;
        this.tag = tag;
    }

    public void setListener(CodecCallback listener) {
        this.listener = listener;
    }

    /**
     * Each call builds and starts a new worker holding the current listener.
     */
    public void start() {
        this.worker = new AudioEncoder.EncodeThread(factory, this.listener, this.tag);
        this.worker.start();
    }

    /**
     * Copying lets the caller reuse its buffer at once; the copy starts at 0, so offset becomes 0.
     * Example: offset 16 and size 4096 give a 4096-byte buffer with offset 0. A zero-size chunk,
     * such as a bare end-of-stream marker, passes uncopied with its own offset. The caller's
     * buffer position and limit are changed.
     */
    public boolean queueData(ByteBuffer buffer, MediaCodec.BufferInfo info) throws InterruptedException {
        if (this.worker == null) {
            return false;
        } else {
            if (info.size != 0) {
                ByteBuffer byteBuffer = ByteBuffer.allocate(info.size);
                buffer.position(info.offset);
                buffer.limit(info.offset + info.size);
                byteBuffer.put(buffer);
                byteBuffer.flip();
                buffer = byteBuffer;
            }

            return this.worker.enqueue(BufferData.builder().setInput(buffer).setOffset(info.size != 0 ? 0 : info.offset).setSize(info.size).setPtsUs(info.presentationTimeUs).setFlag(info.flags).build());
        }
    }

    public static class EncodeThread extends Thread {
        private final AudioEncoder.EncodeThread.CodecFactory codecFactory;
        private final CodecCallback listener;
        private final LinkedBlockingQueue<BufferData> queue;
        private MediaCodecWrapper codec;
        private String tag;
        /**
         * Chunks accepted by enqueue and chunks handed to the codec, logged together when run
         * ends.
         */
        private volatile int receivedCount;
        private int encodedCount;
        /**
         * Set before any listener callback; after that enqueue refuses new chunks.
         */
        private volatile boolean finished;
        ThreadLogger logger = new ThreadLogger(this.getClass().getName());


        EncodeThread(AudioEncoder.EncodeThread.CodecFactory codecFactory, CodecCallback listener, String tag) {
            super("CodecWorker-" + tag);
            this.codecFactory = codecFactory;
            this.listener = listener;
            this.tag = "Encoder(" + tag + ")";
            this.queue = new LinkedBlockingQueue();
        }

        /**
         * The queue is unbounded, so put does not wait for space; false means the worker has
         * finished or been interrupted.
         */
        boolean enqueue(BufferData bufferData) throws InterruptedException {
            if (!this.finished && !this.isInterrupted()) {
                try {
                    this.queue.put(bufferData);
                    ++this.receivedCount;
                    return true;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    throw e;
                }
            } else {
                return false;
            }
        }

        /**
         * Creation failure reports error 1001, an exception while encoding reports 1002, and a
         * normal end calls onFinished with cancel true only when the worker was interrupted.
         * releaseCodec runs in every case.
         */
        @Override
        public void run() {
            logger.log("start run");
            boolean cancel = false;

            try {
                if (!this.createCodec()) {
                    FormattedLogger.logError(this.tag, "Failed to create codec.");
                    this.finished = true;
                    this.listener.onError("CodecWorker", "run", 1001, "failed to create codec");
                    // Without a codec the run ends after cleanup, skipping the end log.
                    return;
                } else {
                    cancel = this.encodeLoop();
                    this.finished = true;
                    FormattedLogger.logDebug(this.tag, "Codec's work %s.", new Object[]{cancel ? "canceled" : "finished"});
                    this.listener.onFinished(cancel);
                }
            } catch (Exception e) {
                e.printStackTrace();
                FormattedLogger.logError(this.tag, "Failed to encode data, cause %s", new Object[]{e.getMessage()});
                this.finished = true;
                this.listener.onError("CodecWorker", "run", 1002, "failed to encode data:" + e.getMessage());
            } finally {
                this.releaseCodec();
                FormattedLogger.logDebug(this.tag, "CodecWorker's work: encode(%d)/receive(%d)", new Object[]{this.encodedCount, this.receivedCount});
            }

            logger.log("end run");
            logger.finish();

        }


        private boolean createCodec() {
            // Times codec creation for the log; a null codec counts as failure.
            FormattedLogger.markStartTime();
            this.codec = this.codecFactory.createCodec();
            FormattedLogger.logElapsed("CreateAudioEncoder");
            return this.codec != null;
        }

        private void releaseCodec() {
            StreamCloser.close(this.codec);
        }

        /**
         * Returns false when the encoder emits end of stream and true when the thread is
         * interrupted. poll does not block, so an empty queue still lets each pass drain output.
         */
        private boolean encodeLoop() {
            BufferData bufferData = null;
            boolean input = true;

            while (!this.isInterrupted()) {
                boolean eof = this.drainOutput();
                if (eof) {
                    FormattedLogger.logDebug(this.tag, "Encoder receive eof flag, quit job.");
                    return false;
                }

                if (input) {
                    bufferData = this.queue.poll();
                }

                // When feedInput finds no free input buffer it returns false, so the same chunk is
                // retried next pass instead of polling a new one; a null chunk keeps input true.
                input = bufferData == null || this.feedInput(bufferData.getInput(), bufferData.getOffset(), bufferData.getSize(), bufferData.getPtsUs(), bufferData.getFlag());
            }

            FormattedLogger.logDebug(this.tag, "Encoder work has been canceled.");
            return true;
        }

        /**
         * Returns false only when no input buffer frees up within 1000 µs. BUFFER_FLAG_END_OF_STREAM
         * is sent as an empty buffer with the chunk's data dropped.
         */
        private boolean feedInput(ByteBuffer buffer, int offset, int size, long ptsUs, int flag) {
            // Non-EOS data must fit the codec's input buffer, or put throws
            // BufferOverflowException, which run reports as error 1002.
            ByteBuffer[] inputBuffers = this.codec.getInputBuffers();
            int index = this.codec.dequeueInputBuffer(1000L);
            if (index < 0) {
                return false;
            } else if ((flag & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                this.codec.queueInputBuffer(index, 0, 0, ptsUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                ++this.encodedCount;
                return true;
            } else {
                ByteBuffer inputBuffer = inputBuffers[index];
                inputBuffer.clear();
                buffer.position(offset);
                buffer.limit(offset + size);
                inputBuffer.position(0);
                inputBuffer.put(buffer);
                this.codec.queueInputBuffer(index, 0, size, ptsUs, flag);
                ++this.encodedCount;
                return true;
            }
        }

        /**
         * Returns true only when an end-of-stream buffer is seen. INFO_TRY_AGAIN_LATER means no
         * output is ready yet.
         */
        private boolean drainOutput() {
            // One BufferInfo per call is shared by every buffer drained in it. After a status code
            // index is negative, so the while loop is skipped.
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            ByteBuffer[] buffers = this.codec.getOutputBuffers();
            int index = this.codec.dequeueOutputBuffer(info, 1000L);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return false;
            }

            if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                buffers = this.codec.getOutputBuffers();
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaFormat format = this.codec.getOutputFormat();
                this.listener.onFormatChanged(format);
            }

            // Drains every ready output buffer, waiting up to 1000 µs each, until dequeue gives a
            // negative index. The listener gets the codec's own buffer, released right after
            // onDataReady, so it must use or copy the data before returning.
            while (index >= 0) {
                if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    FormattedLogger.logDebug(this.tag, "Encode receive codec config flag");
                } else if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return true;
                } else {
                    ByteBuffer buffer = buffers[index];
                    CodecData data = CodecData.builder().setByteBuffer(buffer).setBufferInfo(info).build();
                    this.listener.onDataReady(data);
                }

                this.codec.releaseOutputBuffer(index, false);
                index = this.codec.dequeueOutputBuffer(info, 1000L);
            }

            return false;
        }

        /**
         * Called once per run on the worker thread; returning null ends the run with error 1001.
         */
        public interface CodecFactory {
            MediaCodecWrapper createCodec();
        }
    }
}
