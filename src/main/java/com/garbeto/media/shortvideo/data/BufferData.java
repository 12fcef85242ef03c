package com.garbeto.media.shortvideo.data;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

/**
 * A chunk of media data with its BufferInfo.
 */
public class BufferData {
    public final ByteBuffer buffer;
    public final MediaCodec.BufferInfo bufferInfo;

    public BufferData(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
        this.buffer = buffer;
        this.bufferInfo = bufferInfo;
    }
}
