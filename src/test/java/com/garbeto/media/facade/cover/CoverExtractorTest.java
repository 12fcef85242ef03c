/*
 * Checks CoverExtractor against Robolectric's fake MediaMetadataRetriever, with native graphics so
 * pixels are real. A frame is registered for a path and time; extractCover runs, the callback
 * records the bitmap or a failure and opens a latch, and the test inspects pixels of the result
 * and of the saved JPEG. The second test asks for a time with no registered frame and expects
 * onFail only.
 */
package com.garbeto.media.facade.cover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoverExtractorTest {
    /**
     * Opened by either callback, so each test waits for exactly one outcome.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    private Bitmap cover;
    private boolean failed;

    private final CoverExtractor.Callback callback = new CoverExtractor.Callback() {
        @Override
        public void onSuccess(Bitmap bitmap) {
            cover = bitmap;
            done.countDown();
        }

        @Override
        public void onFail(String inputFilePath, String outCoverPath, int outPutWidth, String inVideoPath) {
            failed = true;
            done.countDown();
        }
    };

    /**
     * Solid-colour bitmaps make single-pixel checks unambiguous.
     */
    private static Bitmap filled(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    @Test
    public void frameAtTheChosenTimeIsSavedWithLogoAndWatermark() throws Exception {
        String video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4").getPath();
        // 1_500_000 µs matches the 1500 ms asked for below.
        ShadowMediaMetadataRetriever.addFrame(video, 1_500_000L, filled(200, 400, Color.GREEN));
        File coverFile = new File(RuntimeEnvironment.getApplication().getFilesDir(), "cover.jpg");

        // The red bitmap is the logo and the blue one the watermark; both are 40 wide, so scaling
        // to a quarter of 200 gives 50 wide, that is a 50x25 logo and a 50x50 watermark.
        CoverExtractor.extractCover(video, coverFile.getPath(), 1500, filled(40, 20, Color.RED),
                filled(40, 40, Color.BLUE), false, callback);
        assertTrue(done.await(10, TimeUnit.SECONDS));

        // an upright video: the marks are a quarter of its width, the logo top left, the watermark bottom right
        assertEquals(Color.RED, cover.getPixel(5, 5));
        // y 30 lies below the 25-pixel-high scaled logo.
        assertEquals(Color.GREEN, cover.getPixel(5, 30));
        // The watermark covers x 150 to 200 and y 350 to 400, so (195, 395) is inside it.
        assertEquals(Color.BLUE, cover.getPixel(195, 395));
        // x 145 is just left of the watermark's 150 edge.
        assertEquals(Color.GREEN, cover.getPixel(145, 395));
        assertEquals(Color.GREEN, cover.getPixel(100, 200));
        Bitmap saved = BitmapFactory.decodeFile(coverFile.getPath());
        // The saved JPEG keeps the frame's own 200x400 size.
        assertEquals(200, saved.getWidth());
        assertEquals(400, saved.getHeight());
    }

    @Test
    public void videoWithoutAFrameThereFails() throws Exception {
        String video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4").getPath();
        // The only frame is at 0, so a request for 900 ms finds none.
        ShadowMediaMetadataRetriever.addFrame(video, 0L, filled(20, 20, Color.GREEN));
        // No output path is given in this case; the failure has to come from the missing frame
        // alone.
        CoverExtractor.extractCover(video, null, 900, callback);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertTrue(failed);
        assertNull(cover);
    }
}
