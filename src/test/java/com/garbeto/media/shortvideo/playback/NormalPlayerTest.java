package com.garbeto.media.shortvideo.playback;

import static org.junit.Assert.assertTrue;

import com.garbeto.media.shortvideo.template.TemplateTextureProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NormalPlayerTest {

    /**
     * While playing, a frame that is ahead of the sound's clock waits for its time instead of
     * being shown at once: a frame at 300 ms with the clock at 0 is held back about 290 ms.
     */
    @Test
    public void aPlayingFrameAheadOfTheClockWaitsForItsTime() {
        NormalPlayer player = new NormalPlayer(false);
        player.playMode = NormalPlayer.PlayMode.DECODE_MODE;
        player.videoController = new TemplateTextureProvider();
        player.playState = PlayerCallbacks.PlayState.PLAY;

        long start = System.nanoTime();
        player.renderFrame(new Player.FrameInfo(0, 300_000));
        long waitedMs = (System.nanoTime() - start) / 1_000_000;
        player.releaseAndWait();

        assertTrue("shown after " + waitedMs + " ms", waitedMs >= 250);
    }
}
