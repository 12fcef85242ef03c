/*
 * Robolectric tests of the screen that fills one template slot with a gallery photo. build packs a
 * 200x300 slot named p2.png into the "template_picture" extra. The tests expect the screen to open
 * the gallery picker as it starts, then pass the chosen photo to PictureCropActivity with request
 * code 6 and the slot's size and format, and return the crop's output path. A cancelled gallery
 * should close the screen with RESULT_CANCELED, and a re-created screen should not open the
 * gallery a second time.
 */
package com.uc.vmlite.mv.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.uc.base.net.model.TemplatePicture;
import com.uc.vmlite.mv.edit.crop.PictureCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LocalPicSelectActivityTest {

    /**
     * Returns the controller unstarted so reCreatedScreenOpensNoSecondGalleryAndStillCrops can
     * call setup and recreate itself.
     */
    private static ActivityController<LocalPicSelectActivity> build() {
        TemplatePicture slot = new TemplatePicture();
        slot.name = "p2.png";
        slot.width = 200;
        slot.height = 300;
        // The .png name is what the crop request's "png" format and its ".png" output path are
        // checked against below.
        Intent intent = new Intent().putExtra("template_picture", slot);
        return Robolectric.buildActivity(LocalPicSelectActivity.class, intent);
    }

    private static LocalPicSelectActivity open() {
        return build().setup().get();
    }

    @Test
    public void pickedPhotoIsCroppedToTheSlotAndHandedBack() {
        LocalPicSelectActivity select = open();
        // getNextStartedActivityForResult removes the start it returns, so later calls see only
        // newer starts.
        ShadowActivity.IntentForResult gallery = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals("image/*", gallery.intent.getType());

        Uri photo = Uri.parse("content://media/external/images/media/5");
        shadowOf(select).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(photo));
        ShadowActivity.IntentForResult crop = shadowOf(select).getNextStartedActivityForResult();
        assertEquals(6, crop.requestCode);
        assertEquals(PictureCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(photo, crop.intent.getData());
        assertEquals(200, crop.intent.getIntExtra("key_crop_width", 0));
        assertEquals(300, crop.intent.getIntExtra("key_crop_height", 0));
        assertEquals("png", crop.intent.getStringExtra("key_crop_format"));
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertTrue(output.getPath().endsWith(".png"));

        // The crop answers with the output as a String under EXTRA_OUTPUT, while the request
        // carried a Uri under the same key.
        Intent cropped = new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output.toString());
        shadowOf(select).receiveResult(crop.intent, Activity.RESULT_OK, cropped);
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        assertEquals(output.toString(), shadowOf(select).getResultIntent().getStringExtra(MediaStore.EXTRA_OUTPUT));
    }

    @Test
    public void reCreatedScreenOpensNoSecondGalleryAndStillCrops() {
        ActivityController<LocalPicSelectActivity> controller = build().setup();
        // Drains the first instance's gallery start so the null check after recreate sees only
        // starts made by the new instance.
        shadowOf(controller.get()).getNextStartedActivityForResult();
        LocalPicSelectActivity select = controller.recreate().get();
        assertNull(shadowOf(select).getNextStartedActivityForResult());

        // 1001 is passed as the gallery's request code; the re-created instance must still know
        // the slot to build the crop request with code 6.
        select.onActivityResult(1001, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/5")));
        assertEquals(6, shadowOf(select).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void cancelledGalleryClosesWithoutAResult() {
        LocalPicSelectActivity select = open();
        ShadowActivity.IntentForResult gallery = shadowOf(select).getNextStartedActivityForResult();
        // Null data with RESULT_CANCELED is what a backed-out picker returns.
        shadowOf(select).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
        assertTrue(select.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(select).getResultCode());
    }
}
