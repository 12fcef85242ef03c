/*
 * Called from the audio encoder's worker thread with encoded output, format changes, errors and
 * completion.
 */
package com.garbeto.media.codec;

import android.media.MediaFormat;

/**
 * 编码器回调
 */
public interface CodecCallback {

    void onDataReady(CodecData codecData);

    void onError(String className, String methodName, int errCode, String errMsg);

    void onFinished(boolean cancel);

    void onFormatChanged(MediaFormat format);
}
