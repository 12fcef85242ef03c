/*
 * Checks BitmapLoader.centerCropRounded on a bitmap whose middle half is green. The output keeps
 * the target aspect, is scaled down but not up, and a recycled source gives null.
 */
package com.uc.base.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapLoaderTest {

    /** Three bands: red on top, green in the middle, blue below. */
    private static Bitmap bands(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int[] colors = {Color.RED, Color.GREEN, Color.GREEN, Color.BLUE};
        for (int i = 0; i < 4; i++) {
            paint.setColor(colors[i]);
            // Each band is a quarter of the height, so rows from height/4 to 3*height/4 are green.
            canvas.drawRect(0, height * i / 4f, width, height * (i + 1) / 4f, paint);
        }
        return bitmap;
    }

    @Test
    public void aTallPictureIsCutToItsMiddleAndScaledDownButNeverUp() {
        // A 300x600 source cut to the 2:1 target keeps a 300x150 middle strip, rows 225 to 375,
        // all inside the green rows 150 to 450, then shrinks it to 200x100.
        Bitmap wide = BitmapLoader.centerCropRounded(bands(300, 600), 200, 100, 8, false);
        assertEquals(200, wide.getWidth());
        assertEquals(100, wide.getHeight());
        // Pixels near the top and bottom edges of the middle column are green, so no red or blue
        // band was kept.
        assertEquals(Color.GREEN, wide.getPixel(100, 2));
        assertEquals(Color.GREEN, wide.getPixel(100, 97));

        // The 40x80 source crops to 40x20 at 2:1 and, being smaller than 200x100, keeps that size.
        Bitmap small = BitmapLoader.centerCropRounded(bands(40, 80), 200, 100, 8, false);
        assertEquals(40, small.getWidth());
        assertEquals(20, small.getHeight());

        Bitmap gone = bands(10, 10);
        gone.recycle();
        assertNull(BitmapLoader.centerCropRounded(gone, 20, 20, 0, false));
    }
}
