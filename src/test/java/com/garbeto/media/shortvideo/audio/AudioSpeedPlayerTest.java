/*
 * Checks that an AudioSpeedPlayer can be prepared and started again after release. A fake audio
 * track is registered for a 16-byte file, and the decode listener counts down whichever latch is
 * current. The test runs prepare, start, waiting for one decoded buffer, and release twice,
 * swapping in a fresh latch between the rounds.
 */
package com.garbeto.media.shortvideo.audio;

import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class AudioSpeedPlayerTest {

    /** A released player, prepared and started again, decodes its sound afresh. */
    @Test
    public void aReleasedPlayerPlaysAgainAfterANewPrepare() throws Exception {
        File song = new File(RuntimeEnvironment.getApplication().getFilesDir(), "song.m4a");
        // The file only has to exist; its samples come from the track registered with
        // ShadowMediaExtractor for the same path.
        Files.write(song.toPath(), new byte[16]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.getPath()),
                MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), new byte[4096]);
        // One listener serves both rounds, so the latch is swapped through the reference instead
        // of rebuilding the listener.
        AtomicReference<CountDownLatch> decoded = new AtomicReference<>(new CountDownLatch(1));
        AudioSpeedPlayer player = new AudioSpeedPlayer();
        player.setDataSource(song.getPath());
        player.setDecodeListener(new DecodeListener() {
            @Override
            public void onBuffer(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo) {
                decoded.get().countDown();
            }

            @Override
            public void onEndOfStream(boolean loop) {
            }

            @Override
            public void onFormatChanged(MediaFormat format) {
            }
        });
        assertTrue(player.prepare());
        player.start();
        assertTrue(decoded.get().await(5, TimeUnit.SECONDS));
        // Released before the second prepare; a player that keeps stale decoder state would fail
        // the second wait.
        player.release();

        // A new latch, so a buffer from the first round cannot satisfy the second wait.
        decoded.set(new CountDownLatch(1));
        assertTrue(player.prepare());
        player.start();
        assertTrue("nothing decoded after the release", decoded.get().await(5, TimeUnit.SECONDS));
        player.release();
    }
}
