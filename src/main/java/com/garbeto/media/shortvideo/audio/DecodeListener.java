package com.garbeto.media.shortvideo.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

/**
 * Listener of audio decode.
 */
public interface DecodeListener {

    /**
     * Called when buffer received.
     */
    public void onBuffer(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo);

    /**
     * Called when end of stream.
     * @param loop If the caller will loop resume.
     */
    public void onEndOfStream(boolean loop);

    /**
     * Called when decoder reported format changed.
     */
    public void onFormatChanged(MediaFormat format);
}
