/*
 * Drives the profile edit activity under Robolectric with native graphics, so bitmaps are really
 * encoded and decoded. Each test signs a user in, builds the page, acts on its views, and waits
 * with until for asynchronous work before it checks LoginHelper's current user or the page's
 * views. The tests cover three paths: name validation and saving, a gallery pick that passes
 * through CropActivity before the new avatar is saved, and a country choice that clears the
 * hometown and then confirms a hometown picker. ShadowDialog is reset before a test opens its own
 * dialog, so getLatestDialog returns that dialog and not the one opened at start.
 */
package com.uc.vmlite.ui.me.profile;

import static com.uc.base.LooperWait.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.ui.me.MeSupport;
import com.uc.vmlite.ui.me.profile.crop.CropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/** The profile page saves to the stand-in server; a new avatar comes from the gallery through the crop screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileEditTest extends MeSupport {

    @Test
    public void savedNameAndBiographyReachTheServerAndAnEmptyNameIsRefused() {
        signIn("kabir");
        ProfileEditActivity page = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        ShadowDialog.reset(); // the birthday picker the page opens at start
        EditText name = page.findViewById(R.id.name_edit);
        assertEquals("Kabir Singh", name.getText().toString());
        // Save stays disabled until some field differs from the loaded profile.
        assertFalse("nothing changed yet", page.findViewById(R.id.save).isEnabled());

        // An empty name makes save show the blank-name tip instead of saving, and the page stays
        // open.
        name.setText("");
        page.findViewById(R.id.save).performClick();
        assertTrue(page.findViewById(R.id.nickname_err_tis_layout).isShown());
        assertEquals(page.getString(R.string.ugc_me_profile_name_blank_tip),
                ((TextView) page.findViewById(R.id.nickname_err_tis_tx)).getText().toString());

        name.setText("Kabir S.");
        ((EditText) page.findViewById(R.id.profile_edit)).setText("Hills and more hills.");
        assertTrue(page.findViewById(R.id.save).isEnabled());
        page.findViewById(R.id.save).performClick();
        assertFalse(page.findViewById(R.id.nickname_err_tis_layout).isShown());
        // Saving is asynchronous and ends by finishing the page, so the current user is read only
        // after that.
        until("the saved profile", page::isFinishing);
        assertEquals("Kabir S.", LoginHelper.getCurrentUser().getNickname());

        // A second sign-in replaces the current user, so the next checks run against the user from
        // that sign-in rather than the object the page edited.
        signIn("kabir");
        assertEquals("Kabir S.", LoginHelper.getCurrentUser().getNickname());
        assertEquals("Hills and more hills.", LoginHelper.getCurrentUser().getBiography());
        assertEquals("a gender the page did not set stays", "male", LoginHelper.getCurrentUser().getGender());
    }

    @Test
    public void aCroppedGalleryPictureBecomesTheNewAvatar() throws IOException {
        signIn("meera");
        String oldAvatar = LoginHelper.getCurrentUser().getAvatar_url();
        ProfileEditActivity page = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        // The reset here makes the dialog opened by the avatar click the one getLatestDialog
        // returns.
        ShadowDialog.reset();
        page.findViewById(R.id.iv_user_header).performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.dlv);
        // Item 0 must be the gallery choice, since the next started intent is expected to be
        // ACTION_PICK.
        shadowOf(choices).performItemClick(0);
        Intent pick = nextStarted();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A real 300 by 200 PNG is written so the page and the cropper have an image that can be
        // decoded.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = nextStarted();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        // The crop intent carries the output file in EXTRA_OUTPUT, and any file left there is
        // deleted so the later decode proves the cropper wrote it.
        File avatar = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        avatar.delete();

        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, crop).setup().get();
        cropper.findViewById(R.id.btnCropSubmit).performClick();
        until("the cropped picture", cropper::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        Bitmap cropped = BitmapFactory.decodeFile(avatar.getPath());
        // The source is 300 by 200, so equal sides show the cropper produced its own square image
        // rather than copying the source.
        assertTrue("a square crop", cropped != null && cropped.getWidth() == cropped.getHeight());

        // The result has no data, so the page must take the avatar from the output file it chose
        // itself.
        shadowOf(page).receiveResult(crop, Activity.RESULT_OK, null);
        assertTrue(page.findViewById(R.id.save).isEnabled());
        page.findViewById(R.id.save).performClick();
        until("the saved profile", page::isFinishing);
        assertNotEquals(oldAvatar, LoginHelper.getCurrentUser().getAvatar_url());
    }

    @Test
    public void pickedCountryTakesThePlaceOfTheOldOneAndAsksForTheHometown() {
        signIn("kabir");
        ProfileEditActivity page = Robolectric.buildActivity(ProfileEditActivity.class).setup().get();
        TextView country = page.findViewById(R.id.country_select);
        assertEquals("ID", country.getText().toString());
        country.performClick();
        RecyclerView list = page.findViewById(R.id.rv_country);
        until("the countries", () -> list.getAdapter().getItemCount() == 6); // the current one, then B, BD, I, IN, ID
        drawn();
        ArrayList<View> india = new ArrayList<>();
        list.findViewsWithText(india, "India(IN)", View.FIND_VIEWS_WITH_TEXT);
        // The reset comes after the country list opens, so the hometown picker that follows the
        // pick is the latest dialog.
        ShadowDialog.reset();
        india.get(0).performClick();
        assertEquals("IN", country.getText().toString());
        // Changing the country empties the hometown.
        assertEquals("", ((TextView) page.findViewById(R.id.hometown)).getText().toString());
        assertTrue(page.findViewById(R.id.save).isEnabled());
        ArrayList<View> ok = new ArrayList<>();
        // The picker opens asynchronously, so each poll searches the showing dialog's decor view
        // for the OK text until a button is found.
        until("the hometown picker", () -> {
            if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
                ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(ok, page.getString(android.R.string.ok), View.FIND_VIEWS_WITH_TEXT);
            }
            return !ok.isEmpty();
        });
        ok.get(0).performClick();
        assertEquals("India's first city", "Bengaluru , Karnataka", ((TextView) page.findViewById(R.id.hometown)).getText().toString());
    }
}
