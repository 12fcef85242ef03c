/*
 * Pairs an encoded output ByteBuffer with its BufferInfo. AudioEncoder passes the codec's own
 * buffer and a BufferInfo shared across one drain, and releases the buffer right after
 * onDataReady, so holders must copy what they need before returning.
 */
package com.garbeto.media.codec;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public class CodecData {

    private ByteBuffer byteBuffer;
    private MediaCodec.BufferInfo bufferInfo;

    CodecData(ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
        this.byteBuffer = byteBuffer;
        this.bufferInfo = bufferInfo;
    }

    public static CodecDataBuilder builder() {
        return new CodecDataBuilder();
    }

    public ByteBuffer getByteBuffer() {
        return byteBuffer;
    }

    public MediaCodec.BufferInfo getBufferInfo() {
        return bufferInfo;
    }

    /**
     * Fields left unset build as null.
     */
    public static class CodecDataBuilder {
        private ByteBuffer byteBuffer;
        private MediaCodec.BufferInfo bufferInfo;

        CodecDataBuilder() {
        }

        public CodecData.CodecDataBuilder setBufferInfo(MediaCodec.BufferInfo bufferInfo) {
            this.bufferInfo = bufferInfo;
            return this;
        }

        public CodecData.CodecDataBuilder setByteBuffer(ByteBuffer byteBuffer) {
            this.byteBuffer = byteBuffer;
            return this;
        }

        public CodecData build() {
            return new CodecData(this.byteBuffer, this.bufferInfo);
        }

        public String toString() {
            return "CodecData.CodecDataBuilder(byteBuffer=" + this.byteBuffer + ", bufferInfo=" + this.bufferInfo + ")";
        }
    }
}
