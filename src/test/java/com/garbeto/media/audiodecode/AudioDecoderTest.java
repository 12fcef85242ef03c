/*
 * Checks that AudioDecoder never calls MediaExtractor.seekTo while its decode thread is inside
 * readSampleData. The SlowExtractor shadow holds each read for 200 ms and records a seek that
 * arrives while inRead is set. A stub MediaCodecWrapper always hands out input buffer 0 and never
 * produces output, so the decode loop keeps reading samples. The test waits for the first read to
 * begin, then seeks and stops from the test thread.
 */
package com.garbeto.media.audiodecode;

import static org.junit.Assert.assertFalse;

import android.media.MediaCodec;
import android.media.MediaExtractor;

import com.garbeto.media.codec.MediaCodecWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AudioDecoderTest {
    /**
     * Static because Robolectric creates the shadow itself; it opens once the first read has
     * begun.
     */
    private static final CountDownLatch reading = new CountDownLatch(1);
    /**
     * Volatile: written on the decode thread and read from the seeking thread and the test.
     */
    private static volatile boolean inRead;
    private static volatile boolean seekedWhileReading;

    /** An extractor whose every read takes 200 ms and that notes a seek made during one. */
    @Implements(MediaExtractor.class)
    public static class SlowExtractor extends ShadowMediaExtractor {
        @Implementation
        @Override
        protected int readSampleData(ByteBuffer buffer, int offset) {
            inRead = true;
            reading.countDown();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            inRead = false;
            // 16 bytes, the size of the stub codec's only input buffer.
            return 16;
        }

        @Implementation
        protected void seekTo(long timeUs, int mode) {
            // OR-assignment, so one seek during any read keeps the flag true for the final assert.
            seekedWhileReading |= inRead;
        }

        @Implementation
        @Override
        protected boolean advance() {
            // Always true, so the decoder never reaches the end of the stream and keeps reading.
            return true;
        }
    }

    /**
     * A seek from the player's thread waits while the decode thread reads a sample, as the
     * extractor serves one thread at a time.
     */
    @Test
    @Config(shadows = SlowExtractor.class)
    public void aSeekWaitsForTheSampleBeingRead() throws Exception {
        MediaCodecWrapper codec = new MediaCodecWrapper(null, false) {
            @Override
            public void startCodec() {
            }

            @Override
            public ByteBuffer[] getInputBuffers() {
                return new ByteBuffer[]{ByteBuffer.allocate(16)};
            }

            @Override
            public ByteBuffer[] getOutputBuffers() {
                return new ByteBuffer[0];
            }

            @Override
            public int dequeueInputBuffer(long timeout) {
                return 0;
            }

            @Override
            public void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
            }

            @Override
            public int dequeueOutputBuffer(MediaCodec.BufferInfo info, long timeout) {
                // -1 means no output is ready, so the decoder spends its time on input and reads.
                return -1;
            }
        };
        AudioDecoder decoder = new AudioDecoder(new MediaExtractor(), codec, "test");
        decoder.start();
        // The seek is only meaningful once a read is under way; the 200 ms sleep leaves time for
        // it to land inside that read.
        reading.await(5, TimeUnit.SECONDS);

        decoder.seekTo(1_000_000);
        decoder.stop();

        assertFalse(seekedWhileReading);
    }
}
