/*
 * Robolectric tests of the crop screen with native graphics at xxhdpi. It is given a photo URI, an
 * EXTRA_OUTPUT file URI, and the slot's width, height and format. It must save a crop of exactly
 * that size, with the photo upright, and return the output as a String. Started with no photo, it
 * must end cancelled.
 */
package com.uc.vmlite.mv.edit.crop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;

import com.uc.vmlite.R;
import com.uc.vmlite.mv.MvTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * NATIVE mode makes Bitmap drawing, compressing and decoding produce real pixels, which the colour
 * checks at the end rely on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xxhdpi")
public class PictureCropActivityTest {

    @Test
    public void croppedPhotoIsSavedAtTheSlotsSize() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File source = new File(dir, "photo.png");
        // top half red, bottom half blue, so the saved crop shows whether it kept the photo upright
        Bitmap photo = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        Canvas canvas = new Canvas(photo);
        // Clips to the lower half, rows 400 to 800, so the next fill paints only that part blue.
        canvas.clipRect(0, 400, 600, 800);
        canvas.drawColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(source)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File target = new File(dir, "slot.jpg");
        // The 300x400 slot has the photo's 3:4 shape (600x800), so the full photo fits when scaled
        // by half, keeping red above row 200 and blue below it.
        Intent intent = new Intent().setDataAndType(Uri.fromFile(source), "image/*")
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(target))
                .putExtra("key_crop_width", 300)
                .putExtra("key_crop_height", 400)
                .putExtra("key_crop_format", "jpg");
        PictureCropActivity crop = Robolectric.buildActivity(PictureCropActivity.class, intent).setup().get();
        // Reaches the cover view as the first child of the content frame, so this depends on
        // PictureCropView being the root of the layout.
        CropCoverView cover = ((PictureCropView) ((ViewGroup) crop.findViewById(android.R.id.content)).getChildAt(0)).coverView;
        MvTestSupport.await("the photo", () -> cover.getBitmap() != null);

        crop.findViewById(R.id.btn_ok).performClick();
        // Finishing marks the end of the save, so the file can be read once this returns.
        MvTestSupport.await("the crop", crop::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertEquals(Uri.fromFile(target).toString(),
                shadowOf(crop).getResultIntent().getStringExtra(MediaStore.EXTRA_OUTPUT));
        Bitmap saved = BitmapFactory.decodeFile(target.getPath());
        assertEquals(300, saved.getWidth());
        assertEquals(400, saved.getHeight());
        // Row 20 lies in the red top and row 380 in the blue bottom; the loose bounds allow for
        // JPEG changing colours slightly.
        assertTrue(Color.red(saved.getPixel(150, 20)) > 200 && Color.blue(saved.getPixel(150, 20)) < 50);
        assertTrue(Color.blue(saved.getPixel(150, 380)) > 200 && Color.red(saved.getPixel(150, 380)) < 50);
    }

    @Test
    public void withoutAPhotoTheCropEndsCancelled() {
        // An empty Intent has no data URI, so there is no photo to load.
        PictureCropActivity crop = Robolectric.buildActivity(PictureCropActivity.class, new Intent()).setup().get();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
    }
}
