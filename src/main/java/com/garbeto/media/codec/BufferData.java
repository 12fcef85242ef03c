/*
 * Holds one chunk queued for the audio encoder: the data buffer, the offset and size of its valid
 * region, the presentation time in microseconds and MediaCodec flags. AudioEncoder.queueData
 * builds it and EncodeThread.feedInput reads it; no field can change after construction.
 */
package com.garbeto.media.codec;

import java.nio.ByteBuffer;

class BufferData {
    private ByteBuffer input;
    private int offset;
    private int size;
    private long ptsUs;
    private int flag;

    BufferData(ByteBuffer input, int offset, int size, long ptsUs, int flag) {
        this.input = input;
        this.offset = offset;
        this.size = size;
        this.ptsUs = ptsUs;
        this.flag = flag;
    }

    public static BufferDataBuilder builder() {
        return new BufferDataBuilder();
    }

    public ByteBuffer getInput() {
        return input;
    }

    public int getOffset() {
        return offset;
    }

    public int getSize() {
        return size;
    }

    public long getPtsUs() {
        return ptsUs;
    }

    public int getFlag() {
        return flag;
    }

    /**
     * Fields left unset build as null or 0, so a chunk with no flag set carries flag 0.
     */
    public static class BufferDataBuilder {
        private ByteBuffer input;
        private int offset;
        private int size;
        private long ptsUs;
        private int flag;

        BufferDataBuilder() {
        }

        public BufferData.BufferDataBuilder setOffset(int offset) {
            this.offset = offset;
            return this;
        }

        public BufferData.BufferDataBuilder setPtsUs(long ptsUs) {
            this.ptsUs = ptsUs;
            return this;
        }

        public BufferData.BufferDataBuilder setInput(ByteBuffer input) {
            this.input = input;
            return this;
        }

        public BufferData.BufferDataBuilder setSize(int size) {
            this.size = size;
            return this;
        }

        public BufferData.BufferDataBuilder setFlag(int flag) {
            this.flag = flag;
            return this;
        }

        public BufferData build() {
            return new BufferData(this.input, this.offset, this.size, this.ptsUs, this.flag);
        }

        /**
         * Describes the builder's pending values, not a built BufferData.
         */
        public String toString() {
            return "BufferData.BufferDataBuilder(input=" + this.input + ", offset=" + this.offset + ", size=" + this.size + ", ptsUs=" + this.ptsUs + ", flag=" + this.flag + ")";
        }
    }
}
