/*
 * Runs an encoder codec with a separate thread that drains its output. start() starts the codec
 * and the drain thread. The drain thread passes format changes and each data buffer to the
 * listener until it sees an end-of-stream buffer, then calls onFinished. stop() signals end of
 * input and waits for that thread before stopping and releasing the codec. Set the listener before
 * start(), because the thread reads it as it runs.
 */
package com.garbeto.media.shortvideo.audiomix;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.view.Surface;

import com.garbeto.media.nier.FormattedLogger;
import com.garbeto.media.codec.MediaCodecWrapper;
import com.garbeto.media.common.log.ThreadLogger;

import java.nio.ByteBuffer;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SurfaceEncoder {

    private MediaCodecWrapper mCodec;
    private OutputDrainThread mDrainThread;
    private ByteBuffer[] mInputBuffers;
    /**
     * Chooses how end of input is signalled: signalEndOfInput for surface input, or a queued empty
     * buffer for byte-buffer input.
     */
    private boolean mUseByteBuffer;

    public SurfaceEncoder(MediaCodecWrapper mediaCodec){
        this.mCodec = mediaCodec;
        mDrainThread = new OutputDrainThread(mCodec);
    }

    public Surface getSurface() {
        return mCodec.createInputSurface();
    }

    public void setListener(EncoderListener listener){
        mDrainThread.setListener(listener);
    }

    /**
     * The drain thread starts right after the codec so that output is consumed from the first
     * buffer onward.
     */
    public void start(boolean useByteBuffer){
        mCodec.startCodec();
        mDrainThread.start();
        mUseByteBuffer = useByteBuffer;
        if (mUseByteBuffer) {
            mInputBuffers = mCodec.getInputBuffers();
        }
    }

    public void stop(boolean interrupt){
        // This flag has no effect on draining; it is only passed to onFinished so the listener can
        // tell a cancelled run from a normal one.
        mDrainThread.setInterrupted(interrupt);
        if(!mUseByteBuffer){
            mCodec.signalEndOfInput();
        }else {
            queueEndOfStream();
        }
        boolean joinInterrupted = false;
        // Keeps retrying join until the drain thread has actually ended, because the codec must
        // not be stopped while that thread still dequeues from it.
        while (true) {
            try {
                mDrainThread.join();
                break;
            } catch (InterruptedException e) {
                FormattedLogger.logDebug(e.getMessage());
                e.printStackTrace();
                joinInterrupted = true;
            }
        }
        if (joinInterrupted) {
            // Restores the interrupt status that join consumed, so callers further up can still
            // see it.
            Thread.currentThread().interrupt();
        }
        mCodec.stopCodec();
        mCodec.releaseCodec();
    }

    /**
     * Waits in 12 ms steps with no upper bound for a free input buffer. It then queues an empty
     * buffer flagged end of stream.
     */
    private void queueEndOfStream() {
        int inputBufferId = -1;
        while (inputBufferId < 0) {
            inputBufferId = mCodec.dequeueInputBuffer(12000);
        }
        mCodec.queueInputBuffer(inputBufferId, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }

    /**
     * Polls the codec output every 12 ms. Negative statuses other than the two handled ones (for
     * example, try again later) just loop. The thread exits only after an end-of-stream buffer.
     */
    private static class OutputDrainThread extends Thread {

        private MediaCodecWrapper mCodec;
        private MediaCodec.BufferInfo mBufferInfo;
        private EncoderListener mListener;
        private boolean mInterrupted;
        ThreadLogger mLog = new ThreadLogger(getClass().getName());
        OutputDrainThread(MediaCodecWrapper mCodec){
            this.mCodec = mCodec;
            this.mBufferInfo = new MediaCodec.BufferInfo();
        }

        public void setListener(EncoderListener listener){
            this.mListener = listener;
        }

        void setInterrupted(boolean interrupted) {
            mInterrupted = interrupted;
            mLog.log("setInterrupted:" + interrupted);
        }

        @Override
        public void run() {
            mLog.log("start run");
            ByteBuffer[] videoOutputBuffers = mCodec.getOutputBuffers();
            while (true) {
                int decoderStatus = mCodec.dequeueOutputBuffer(mBufferInfo, 12000);
                if (decoderStatus >= 0){
                    // Codec configuration buffers are released without reaching the listener, so
                    // onBuffer sees only encoded data.
                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        mCodec.releaseOutputBuffer(decoderStatus, false);
                        continue;
                    }
                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        mCodec.releaseOutputBuffer(decoderStatus, false);
                        if(mListener != null){
                            mListener.onFinished(mInterrupted);
                        }
                        mLog.log("end run");
                        mLog.finish();
                        return;
                    }
                    // Indexes the array fetched at start or refreshed on
                    // INFO_OUTPUT_BUFFERS_CHANGED. The listener must finish with the buffer before
                    // it returns, because the buffer goes back to the codec right after.
                    ByteBuffer outputBuffer = videoOutputBuffers[decoderStatus];
                    if(mListener != null){
                        mListener.onBuffer(outputBuffer, mBufferInfo);
                    }
                    mCodec.releaseOutputBuffer(decoderStatus, false);
                }else if(decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    videoOutputBuffers = mCodec.getOutputBuffers();
                }else if(decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat newFormat = mCodec.getOutputFormat();
                    if(mListener != null){
                        mListener.onFormatChanged(newFormat);
                    }
                }
            }
        }
    }

    public interface EncoderListener{
        void onFormatChanged(MediaFormat newFormat);
        void onBuffer(ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo);
        void onFinished(boolean interrupted);
    }
}
