/*
 * Decodes one audio track of a media file over a start/end window and writes its PCM to a
 * temporary file beside the output. If the decoded sample rate differs from the target, it then
 * rewrites that file at the target rate. Call prepare() and then start(): prepare opens the
 * extractor and decoder, and start creates the temporary file and runs the decode thread. The
 * decode callback converts channel counts as each buffer arrives and reports the first half of
 * progress when resampling. At end of stream it either renames the temporary file to the output or
 * runs resampleFile(), which reports the second half of progress through a counting stream.
 */
package com.garbeto.media.shortvideo.audiomix;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import com.garbeto.media.nier.FormattedLogger;
import com.garbeto.media.codec.MediaCodecFactory;
import com.garbeto.media.codec.MediaCodecWrapper;
import com.garbeto.media.facade.MetaDataBuilder;
import com.garbeto.media.shortvideo.audio.DecodeListener;
import com.garbeto.media.shortvideo.audiocut.AudioCutDecoder;
import com.garbeto.media.shortvideo.math.approx.PcmResampler;
import com.garbeto.media.utils.ErrorReporter;
import com.garbeto.media.utils.FileUtil;
import com.garbeto.media.utils.MediaUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;

/**
 * 音频重采样
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class AudioResampler {

    /**
     * Constructor stores these; mTmpPath is always the output path plus ".tmp" and holds decoded
     * PCM until it is renamed or resampled.
     */
    private String mInputPath;
    private String mOutputPath;
    private String mTmpPath;

    /**
     * Source format, first read from the track format in prepare() and then overwritten by
     * onFormatChanged with what the decoder actually outputs.
     */
    private int mAudioSampleRate, mAudioChannelCount;
    private int mTargetSampleRate, mTargetChannelCount;
    /**
     * Clip window in milliseconds, multiplied by 1000 wherever microseconds are needed.
     */
    private long mStartMs;
    private long mEndMs;

    private MediaExtractor mAudioExtractor;
    private MediaFormat mAudioTrackFormat;
    private MediaCodecWrapper mAudioDecoder;
    private AudioCutDecoder mAudioDecodeThread;
    private FileOutputStream mFos;
    private CountingOutputStream mCountingOutputStream;

    private ResampleListener mListener;
    private boolean mPrepared;
    /**
     * True when the source and target sample rates differ. This decides whether decode progress is
     * halved and whether end of stream resamples or renames.
     */
    private boolean mResample;
    private boolean mFinished;
    /**
     * Set by onBuffer when a write fails. Decoding continues, but onEndOfStream then discards the
     * temporary file and reports code 1600.
     */
    private boolean mWriteFailed;
    /**
     * Runs on the decode thread started in start(). Each buffer is written to mFos, which is still
     * open because onEndOfStream closes it only at the end.
     */
    private DecodeListener mDecodeCallback = new DecodeListener() {

        @Override
        public void onBuffer(ByteBuffer buffer, MediaCodec.BufferInfo info) {
            // Restricts the codec buffer to the valid region so get() copies exactly info.size
            // bytes.
            buffer.position(info.offset);
            buffer.limit(info.offset + info.size);
            byte[] byteBuffer;
            try {
                byteBuffer = new byte[info.size];
            } catch (OutOfMemoryError e) {
                FormattedLogger.logError("AudioDecodeResample", "oom in onAudioDecode:" + e.getMessage());
                // On allocation failure this buffer is dropped and decoding goes on, so its audio
                // is missing from the file.
                return;
            }
            buffer.get(byteBuffer);
            if(mListener != null){
                // Fraction of the clip length in microseconds. With start 1000 ms and end 5000 ms
                // the divisor is 4,000,000; a timestamp of 2,000,000 gives 0.5, shown as 0.25 when
                // resampling leaves the second half for resampleFile.
                double progress = (double) info.presentationTimeUs / (mEndMs * 1000 - mStartMs * 1000);
                if(mResample){
                    mListener.onProgress((float) (progress / 2));
                }else {
                    mListener.onProgress((float) progress);
                }
            }
            byte[] dataBuffer = byteBuffer;
            // Channel conversion happens here, on 16-bit samples at both ends. The temporary file
            // therefore already has the target channel count but still the source sample rate.
            if (mAudioChannelCount != mTargetChannelCount) {
                dataBuffer = AudioConverter.convertPcm(byteBuffer, mAudioChannelCount, 16, mTargetChannelCount, 16);
            }
            try {
                mFos.write(dataBuffer);
            } catch (IOException e) {
                FormattedLogger.logError("AudioDecodeResample", "write pcm data error:" + Log.getStackTraceString(e));
                mWriteFailed = true;
            }
        }

        @Override
        public void onEndOfStream(boolean sawEOS) {
            FormattedLogger.logDebug("AudioDecodeResample", "audio decode finished, mResample:" + mResample);
            try {
                // The stream is closed before anything else so that the temporary file is complete
                // before it is renamed or read back.
                mFos.flush();
                mFos.close();
            } catch (IOException e) {
                FormattedLogger.logError("AudioDecodeResample", Log.getStackTraceString(e));
            }
            if (mWriteFailed) {
                FileUtil.deleteFile(new File(mTmpPath));
                if(mListener != null){
                    mListener.onError("AudioDecodeResample", "onEndOfStream", 1600, "write:" + mTmpPath + ",error");
                }
                return;
            }
            // resampleFile runs synchronously on this decode thread, and it reports onFinished or
            // onError itself.
            if(mResample) {
                resampleFile();
            } else {
                // Without resampling, the temporary PCM is already final, so it becomes the output
                // by renaming.
                new File(mTmpPath).renameTo(new File(mOutputPath));
                if(mListener != null){
                    mListener.onFinished();
                }
            }
        }

        @Override
        public void onFormatChanged(MediaFormat format) {
            // The decoder may report a rate or channel count that differs from the container's.
            // The later channel conversion and resample use these values, and mResample is
            // recomputed from them.
            mAudioSampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE);
            mAudioChannelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
            FormattedLogger.logDebug("AudioDecodeResample", "audio format changed:mAudioSampleRate=" + mAudioSampleRate + ", mAudioChannelCount=" + mAudioChannelCount);
            MetaDataBuilder.getInstance().put("audio_trans", "compose-mf-chg", format.toString());
            mResample = mAudioSampleRate != mTargetSampleRate;
        }
    };

    /**
     * Leaves mPrepared false on any failure, so start() will then do nothing. The extractor is
     * released on those failure paths.
     */
    public void prepare(){
        mPrepared = false;
        int audioTrackIndex = -1;

        try {// extract
            mAudioExtractor = MediaUtil.createExtractor(mInputPath);
            // If creating the extractor throws, the index stays -1 and the branch below handles it
            // like a missing audio track.
            audioTrackIndex = MediaUtil.getAndSelectAudioTrackIndex(mAudioExtractor); // 等于-1时，需要做异常处理
        } catch (Exception e) {
            FormattedLogger.logDebug(e.getMessage());
            e.printStackTrace();
            ErrorReporter.report("AudioDecodeResample", "prepare", 2705, mInputPath + e.getClass() + "," + e.getMessage());
        }

        if (audioTrackIndex == -1) {
            FormattedLogger.logDebug("AudioDecodeResample", "prepare fail, no track");
            // The extractor can be null here when createExtractor itself threw.
            if (mAudioExtractor != null) {
                mAudioExtractor.release();
            }
            return;
        }
        mAudioTrackFormat = mAudioExtractor.getTrackFormat(audioTrackIndex);
        mAudioSampleRate = mAudioTrackFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
        mAudioChannelCount = mAudioTrackFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
        mResample = mAudioSampleRate != mTargetSampleRate;
        MetaDataBuilder.getInstance().put("audio_trans", "compose-mf", mAudioTrackFormat.toString());
        try {
            mAudioDecoder = MediaCodecFactory.createSurfaceDecoder(mAudioTrackFormat, null);
        } catch (Exception e) {
            FormattedLogger.logError("AudioDecodeResample", Log.getStackTraceString(e));
            if(mAudioDecoder != null) {
                mAudioDecoder.releaseCodec();
            }
            FormattedLogger.logError("AudioDecodeResample", "prepareAudioDecoder fail, can not init audio decode MediaCodec");
            mAudioExtractor.release();
            return;
        }
        mPrepared = true;
    }


    public void start() {
        if(!mPrepared){
            FormattedLogger.logDebug("AudioDecodeResample", "Resampler haven't prepared before.");
            return;
        }

        // The decode thread is configured before the output file exists, but it is started only
        // after mFos is open, because its callback writes to mFos.
        mAudioDecodeThread = new AudioCutDecoder(mInputPath, mAudioDecoder, mAudioExtractor);
        mAudioDecodeThread.setListener(mDecodeCallback);
        mAudioDecodeThread.setClip(mStartMs * 1000, mEndMs * 1000);
        mAudioDecodeThread.setLoop(false);

        File tmpFile = new File(mTmpPath);
        try {
            // Any leftover temporary file is deleted and recreated empty so data from an earlier
            // run cannot be appended.
            FileUtil.deleteFile(tmpFile);
            tmpFile.createNewFile();
        } catch (IOException e) {
            FormattedLogger.logError("AudioDecodeResample", "create file [" + mTmpPath + "] error:" + Log.getStackTraceString(e));
            // Returns without starting the decoder, so no listener callback follows this failure.
            return;
        }
        try {
            mFos = new FileOutputStream(tmpFile);
        } catch (FileNotFoundException e) {
            FormattedLogger.logError("AudioDecodeResample", "open file [" + mTmpPath + "] error:" + Log.getStackTraceString(e));
            return;
        }
        // Reset before starting so that a failure from an earlier run does not discard this one.
        mWriteFailed = false;
        mAudioDecodeThread.start();
        mFinished = false;
    }

    /**
     * Blocks until the decode thread ends, unless resampling has already set mFinished.
     */
    public void stop(){
        if(mFinished){
            return;
        }
        if (mAudioDecodeThread != null) {
            mAudioDecodeThread.waitUntilFinished();
        }
    }

    public void setListener(ResampleListener listener){
        mListener = listener;
    }

    public AudioResampler(String inputPath, String outputPath, int targetChannelCount, int targetSampleRate, long startMs, long endMs){
        mInputPath = inputPath;
        mOutputPath = outputPath;
        mTmpPath = outputPath + ".tmp";
        this.mTargetSampleRate = targetSampleRate;
        this.mTargetChannelCount = targetChannelCount;
        this.mStartMs = startMs;
        this.mEndMs = endMs;
    }

    public boolean isPrepared(){
        return mPrepared;
    }

    /**
     * Reads the temporary PCM and writes the output at the target rate through a
     * CountingOutputStream whose byte count drives progress. Error codes: 1601 if the old output
     * can't be deleted, 1602 if it can't be created, 1603 if it can't be opened, and 1600 for any
     * other exception. The finally block closes both streams and deletes the temporary file on
     * every path.
     */
    private void resampleFile(){
        FileInputStream fis = null;
        try {
            File inputFile = new File(mTmpPath);
            File outputFile = new File(mOutputPath);
            fis = new FileInputStream(inputFile);
            long inputFileSize = inputFile.length();
            // Expected output size, scaled by the rate ratio. For example, 441,000 bytes at 44100
            // Hz becomes 480,000 bytes at 48000 Hz; it serves only as the progress denominator.
            final long outputFileSize = inputFileSize * mTargetSampleRate / mAudioSampleRate;
            try {
                FileUtil.deleteFile(outputFile);
            } catch (SecurityException e) {
                FormattedLogger.logError("AudioDecodeResample", "delete file [" + mOutputPath + "] error:" + Log.getStackTraceString(e));
                if(mListener != null){
                    mListener.onError("AudioDecodeResample", "startResample", 1601, "delete:" + mOutputPath +  ",error");
                }
                return;
            }
            try {
                outputFile.createNewFile();
            } catch (IOException e) {
                FormattedLogger.logError("AudioDecodeResample", "create file [" + mOutputPath + "] error:" + Log.getStackTraceString(e));
                if(mListener != null){
                    mListener.onError("AudioDecodeResample", "startResample", 1602, "create:" + mOutputPath  +  ",error");
                }
                return;
            }
            try {
                mCountingOutputStream = new CountingOutputStream(new FileOutputStream(outputFile));
                mCountingOutputStream.setListener(l -> reportProgress(outputFileSize, l));
            } catch (FileNotFoundException e) {
                FormattedLogger.logError("AudioDecodeResample", "open file [" + mOutputPath + "] error:" + Log.getStackTraceString(e));
                if(mListener != null){
                    mListener.onError("AudioDecodeResapler", "startResample", 1603, "open:" + mOutputPath +  ",error");
                }
                return;
            }
            // The instance is not kept, and onFinished is reported as soon as this constructor
            // call returns.
            new PcmResampler(fis, mCountingOutputStream, mAudioSampleRate, mTargetSampleRate,
                    2, 2, mTargetChannelCount,
                    Integer.MAX_VALUE, 0.0, 0, true);

            if(mListener != null){
                mListener.onFinished();
            }
            mFinished = true;
        } catch (Exception e) {
            FormattedLogger.logError("AudioDecodeResample", Log.getStackTraceString(e));
            if(mListener != null){
                StringWriter writer = new StringWriter();
                PrintWriter printWriter = new PrintWriter(writer);
                e.printStackTrace(printWriter);
                mListener.onError("AudioDecodeResample", "startResample", 1600, writer.toString() + ", and errorMessage:" + e.getMessage());
            }
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (mCountingOutputStream != null) {
                try {
                    mCountingOutputStream.flush();
                    mCountingOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            File tmpFile = new File(mTmpPath);
            FileUtil.deleteFile(tmpFile);
        }
    }
    /**
     * Maps the bytes written into the range 0.5 to 1.0 after decoding. With total 480,000 and
     * current 240,000: 0.5 / 2 + 0.5 = 0.75.
     */
    private void reportProgress(long total, long current){
        if(mListener != null){
            mListener.onProgress((float) ((double) current / total / 2) + 0.5f);
        }
    }

    /**
     * Callbacks come from the decode thread, not from the thread that called start().
     */
    public interface ResampleListener{
        void onProgress(float progress);
        void onError(String tag, String function, int errorCode, String error);
        void onFinished();
    }

}
