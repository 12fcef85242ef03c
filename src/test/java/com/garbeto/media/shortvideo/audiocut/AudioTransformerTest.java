/*
 * Checks that an AudioTransformer cut that must re-encode ends exactly once when no encoder can be
 * made. The NoEncoderMediaCodec shadow throws whenever an encoder is constructed and lets decoders
 * through. The test sets a fake audio track, one clip and half speed, then collects each
 * onFinished flag and expects a single false.
 */
package com.garbeto.media.shortvideo.audiocut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AudioTransformerTest {

    /** A phone with decoders but no encoder: making one fails, as the platform's codec setup does. */
    @Implements(MediaCodec.class)
    public static class NoEncoderMediaCodec extends ShadowMediaCodec {
        @Implementation
        @Override
        protected void __constructor__(String name, boolean nameIsType, boolean encoder) {
            // Only encoder construction throws, so decoding can start and the failure appears at
            // the encode step.
            if (encoder) {
                throw new IllegalArgumentException("no encoder for " + name);
            }
            super.__constructor__(name, nameIsType, encoder);
        }
    }

    /**
     * A slowed cut decodes the sound and encodes it again; where no encoder can be made, the cut
     * ends once, as failed, rather than leaving its listener waiting.
     */
    @Test
    @Config(shadows = NoEncoderMediaCodec.class)
    public void aSlowedCutWithNoEncoderEndsOnce() throws Exception {
        File song = new File(RuntimeEnvironment.getApplication().getFilesDir(), "song.m4a");
        Files.write(song.toPath(), new byte[16]);
        MediaFormat format = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
        // The same format is given to the transformer, so its sound matches the track's sample
        // rate and channel count.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.getPath()), format, new byte[4096]);
        MediaExtractor extractor = new MediaExtractor();
        extractor.setDataSource(song.getPath());
        List<Boolean> ends = new CopyOnWriteArrayList<>();
        CountDownLatch ended = new CountDownLatch(1);
        AudioTransformer cut = new AudioTransformer(extractor, format);
        // One clip, 0 to 1000, so there is a single range to cut.
        cut.addClip(0, 1000);
        // Any speed other than 1 sends the sound through decode and encode, which reaches the
        // missing encoder.
        cut.setSpeed(0.5f);
        cut.setListener(new AudioTransformer.Callback2() {
            @Override
            public void onFormatChanged(MediaFormat f) {
            }

            @Override
            public void onBuffer(ByteBuffer buffer, MediaCodec.BufferInfo info) {
            }

            @Override
            public void onFinished(boolean stopped) {
                ends.add(stopped);
                ended.countDown();
            }
        });
        cut.start();

        assertTrue("the cut never ended", ended.await(10, TimeUnit.SECONDS));
        // Gives a second onFinished 200 ms to arrive, so a duplicate end would show up in the
        // list.
        Thread.sleep(200);
        // Exactly one end, reported as not stopped by the caller.
        assertEquals(List.of(false), ends);
    }
}
