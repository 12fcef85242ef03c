/*
 * Robolectric tests of the MV editor screen, opened on a template that is already unpacked in the
 * MV cache folder. Before each test, unpackTemplate("tpl1") yields that folder in dir, and open
 * starts the editor the way the list does: EditLauncher.startMvEdit on a bare Activity, then an
 * ElveRixActivity built from the intent it started. The tests check several things: the slots and
 * the preview, the preview length against the template duration, that an unparseable config closes
 * the editor, and that a replaced photo reaches the composed MV. A compose listener registered
 * with Upload captures that composed MV.
 */
package com.uc.vmlite.mv.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garbeto.media.shortvideo.template.TemplateConfig;
import com.uc.base.image.CachePaths;
import com.uc.base.net.model.MVArguments;
import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.common.activity.ElveRixActivity;
import com.uc.vmlite.launcher.EditLauncher;
import com.uc.vmlite.mv.MvTestSupport;
import com.uc.vmlite.ui.ugc.Upload.Upload;
import com.uc.vmlite.ui.ugc.Upload.compose.VideoComposeGlobalListener;
import com.uc.vmlite.ui.ugc.Upload.compose.VideoComposeManager;
import com.uc.vmlite.ui.ugc.status.upload.UgcVideoInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class MvEditFragmentTest {
    /**
     * Folder of the unpacked template; file names are appended to it directly (dir + "p1.jpg"), so
     * it ends with a separator.
     */
    private String dir;
    private ElveRixActivity editor;
    /** Kept here: the upload's listener list holds its listeners weakly. */
    private VideoComposeGlobalListener making;

    @Before
    public void openEditor() throws Exception {
        dir = MvTestSupport.unpackTemplate("tpl1");
        editor = open("tpl1");
    }

    /**
     * The app's config outlives a test in this process.
     */
    @After
    public void signOut() {
        // replacedPhotoGoesIntoThePostedMv signs in as u1/t1; emptying both values lets the other
        // tests run signed out.
        AppConfig.setConfig("uid", "");
        AppConfig.setConfig("ticket", "");
    }

    /**
     * Opens the editor as a tap on "make it" in the MV list does, for a template that is downloaded and
     * unpacked already.
     */
    private ElveRixActivity open(String md5) {
        // A bare Activity acts as the launching screen, so the intent EditLauncher starts can be
        // read from its shadow.
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        MVArguments args = new MVArguments();
        args.MD5 = md5;
        // No server is started in this class; the template is found unpacked under its MD5
        // instead.
        args.downloadUrl = "http://localhost/tpl1.zip";
        args.id = "7";
        args.name = "Summer";
        // The cover points into dir, which is tpl1's folder even when open is called with "tpl2".
        args.image = dir + "p1.jpg";
        EditLauncher.startMvEdit(list, args);
        ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        // Same request code the list screen uses when it opens the editor.
        assertEquals(4, started.requestCode);
        ElveRixActivity opened = Robolectric.buildActivity(ElveRixActivity.class, started.intent).setup().get();
        // Runs the work the editor posted while starting, so the parsed template is on screen
        // before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
        return opened;
    }

    @Test
    public void editorShowsTheTemplatesSlotsAndWantsOneReplaced() throws Exception {
        assertEquals("Summer", ((TextView) editor.findViewById(R.id.template_title)).getText().toString());
        assertEquals("Tap to replace the 2 photos", ((TextView) editor.findViewById(R.id.picture_count)).getText().toString());
        assertEquals(2, ((RecyclerView) editor.findViewById(R.id.picture_recycler)).getAdapter().getItemCount());
        // the preview's effect description: each slot still shows the template's own picture
        JSONObject effect = new JSONObject(MvTestSupport.read(new File(dir, "falcon.json")));
        assertEquals(dir + "p2.png", effect.getJSONArray("pictures").getJSONObject(1).getString("path"));
        // the preview, in the template's shape, takes the place of the cover once it is prepared
        View player = editor.findViewById(R.id.playerView);
        // Advances the clock so the preview becomes ready and replaces the cover.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(450));
        assertEquals(View.GONE, editor.findViewById(R.id.playerView_cover).getVisibility());
        assertEquals(View.VISIBLE, player.getVisibility());
        // Height over width should match the template's 960/544, about 1.765, within 0.02; for
        // example, a 544 px wide player is about 960 px tall.
        assertEquals(960f / 544f, (float) player.getLayoutParams().height / player.getLayoutParams().width, 0.02f);

        // Saving with no slot replaced must only toast and keep the editor open.
        editor.findViewById(R.id.btn_save).performClick();
        assertEquals("Replace at least one photo first", MvTestSupport.latestToast());
        assertTrue(!editor.isFinishing());
    }

    @Test
    public void previewPlaysTheWholeTemplateWhateverItsStartPosition() throws Exception {
        // startPosition 200 is set to show that it does not shorten the preview.
        MvTestSupport.write(new File(dir, "config.json"), "{\"settings\":{\"name\":\"song.mp4\",\"width\":544,\"height\":960,"
                + "\"duration\":2000,\"startPosition\":200},\"pictures\":[{\"name\":\"p1.jpg\",\"width\":300,\"height\":400}]}");
        ElveRixActivity preview = open("tpl1");
        // Both the player and its cutOffUs are private and read by field name, so renaming either
        // breaks the test only at runtime.
        Object player = ReflectionHelpers.getField(preview.findViewById(R.id.playerView), "player");
        // 2000 ms is 2,000,000 µs, the full duration, and not 2000 - 200 = 1800 ms.
        assertEquals(2000_000L, (long) ReflectionHelpers.getField(player, "cutOffUs"));
    }

    @Test
    public void unreadableTemplateClosesTheEditor() throws Exception {
        MvTestSupport.unpackTemplate("tpl2");
        // Not JSON, so reading the config has to fail.
        MvTestSupport.write(new File(CachePaths.getMvDir() + "tpl2", "config.json"), "<html>");
        ElveRixActivity broken = open("tpl2");
        assertTrue(broken.isFinishing());
        assertEquals("parse error", MvTestSupport.latestToast());
    }

    @Test
    public void replacedPhotoGoesIntoThePostedMv() throws Exception {
        // Granted so that saving goes ahead instead of stopping at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppConfig.setConfig("uid", "u1");
        AppConfig.setConfig("ticket", "t1");
        // a new process: no MV is left queued from earlier tests
        ReflectionHelpers.<List<?>>getStaticField(VideoComposeManager.class, "sVideoComposeList").clear();
        List<UgcVideoInfo> composed = new CopyOnWriteArrayList<>();
        // Both outcomes add to composed, so the wait ends either way and the assertions below
        // decide; a failure shows up as a mismatch instead of a timeout.
        making = new VideoComposeGlobalListener() {
            public void onFailed(UgcVideoInfo info) {
                composed.add(info);
            }

            public void onProgress(UgcVideoInfo info) {
            }

            public void onStart(UgcVideoInfo info) {
            }

            public void onSuccess(UgcVideoInfo info) {
                composed.add(info);
            }
        };
        Upload.addComposeListener(making);
        // Taps the second slot, index 1, and returns the start it recorded, which must be the
        // photo picker.
        ShadowActivity.IntentForResult pick = MvTestSupport.tapSlot(editor, 1);
        assertEquals(LocalPicSelectActivity.class.getName(), pick.intent.getComponent().getClassName());
        String cropped = dir + "crop.jpg";
        shadowOf(editor).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("output", "file://" + cropped));

        editor.findViewById(R.id.btn_save).performClick();
        assertTrue(editor.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        MvTestSupport.await("the MV to be made", () -> !composed.isEmpty());
        UgcVideoInfo mv = composed.get(0);
        // One of the template's two slots was replaced, which is what mouldImgCount and
        // mouldImgAllCount report.
        assertEquals(5, mv.recordType);
        assertEquals("7", mv.mouldId);
        assertEquals(1, mv.mouldImgCount);
        assertEquals(2, mv.mouldImgAllCount);
        List<TemplateConfig.TemplatePicture2> pictures = mv.templateModel.getPictures();
        assertEquals(cropped, pictures.get(1).path);
        // the generator drew from the chosen photo (without the start's media stand-ins no encoder has an input surface)
        JSONObject effect = new JSONObject(MvTestSupport.read(new File(dir, "falcon.json")));
        assertEquals(cropped, effect.getJSONArray("pictures").getJSONObject(1).getString("path"));
        // The untouched first slot keeps the template's own picture.
        assertEquals(dir + "p1.jpg", effect.getJSONArray("pictures").getJSONObject(0).getString("path"));
    }
}
