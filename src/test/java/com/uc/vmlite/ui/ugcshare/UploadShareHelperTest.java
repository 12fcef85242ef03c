/*
 * Drives a whole post through Upload on a signed-in home page and checks the share sheet that
 * UploadShareHelper then shows. Setup binds the upload service, registers a listener that captures
 * the posted UGCVideo, builds MainActivity and only then calls UploadShareHelper.init. Teardown
 * undoes each step, including removing the helper's own upload listener and clearing its static
 * instance, so the next test's init starts from nothing. post() keeps the video file's bytes
 * before uploading so they can be compared with what a share intent streams. Both tests wait until
 * the latest dialog is a showing ShareDialog2.
 */
package com.uc.vmlite.ui.ugcshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;

import com.uc.base.LooperWait;
import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.share.ShareDialog2;
import com.uc.vmlite.ui.MainActivity;
import com.uc.vmlite.share.ShareTestSupport;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.Upload.Upload;
import com.uc.vmlite.ui.ugc.Upload.UploadTest;
import com.uc.vmlite.ui.ugc.status.upload.UgcVideoInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/** Once the user's video is posted, a share sheet offers to send it on. */
@RunWith(RobolectricTestRunner.class)
public class UploadShareHelperTest extends ShareTestSupport {
    /**
     * Supplies the signed-in, service-bound setup, its teardown and the sample video info used by
     * the upload tests.
     */
    private final UploadTest uploads = new UploadTest();
    private ActivityController<MainActivity> home;
    private UGCVideo posted;
    private byte[] uploaded;
    /**
     * Keeps the UGCVideo handed to onSuccess, so the expected share link is built from the video
     * the upload returned.
     */
    private final Upload.Listener listener = new Upload.Listener() {
        @Override
        public void onSuccess(UgcVideoInfo info, UGCVideo video) {
            posted = video;
        }
    };

    /** The user is on the home page, which set up the share of posted videos. */
    @Before
    public void signedInOnTheHomePage() {
        uploads.signedInWithTheUploadServiceBound();
        // the home page's statuses have played their first video once already
        AppConfig.setConfigBool("auto_play", true);
        Upload.addListener(listener);
        home = Robolectric.buildActivity(MainActivity.class).setup();
        UploadShareHelper.init();
    }

    /** As the process ends: the home page closes, the next process sets the share up anew. */
    @After
    public void leave() {
        home.pause().stop().destroy();
        Upload.removeListener(listener);
        // The helper's listener is read by reflection from its static instance; removing it and
        // nulling instance keeps a helper from one test from answering the next test's upload.
        Upload.removeListener(ReflectionHelpers.getField(ReflectionHelpers.getStaticField(UploadShareHelper.class, "instance"), "uploadListener"));
        ReflectionHelpers.setStaticField(UploadShareHelper.class, "instance", null);
        uploads.leave();
    }

    /** Posts a video, as the app hands it to Upload, and waits for the sheet that follows. */
    private ShareDialog2 post() throws Exception {
        UgcVideoInfo info = UploadTest.video("Evening walk", 3000);
        // Read before the upload so the send test can compare the streamed file with exactly these
        // bytes.
        uploaded = Files.readAllBytes(new File(info.videoPath).toPath());
        Upload.upload(info);
        // Checking isShowing as well as the type waits past a sheet that exists but is not yet on
        // screen.
        LooperWait.until("the share sheet", () -> ShadowDialog.getLatestDialog() instanceof ShareDialog2
                && ShadowDialog.getLatestDialog().isShowing());
        return (ShareDialog2) ShadowDialog.getLatestDialog();
    }

    @Test
    public void sheetShowsAtTheTopAndClosesByItself() throws Exception {
        ShareDialog2 sheet = post();
        assertEquals(Gravity.TOP, sheet.getWindow().getAttributes().gravity);
        assertEquals(Arrays.asList("Facebook", "Copy Link", "More"), items(sheet));
        // Nothing touches this sheet, so it must dismiss itself on its own timer.
        LooperWait.until("the sheet to close by itself", () -> !sheet.isShowing());
    }

    @Test
    public void touchedSheetStaysAndSendsThePostedVideoFileToWhatsApp() throws Exception {
        install("com.whatsapp");
        ShareDialog2 sheet = post();
        // A single ACTION_DOWN on the root counts as a touch; afterwards six idle seconds must
        // leave the sheet open, unlike the untouched sheet in the other test.
        sheet.findViewById(R.id.root).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(sheet.isShowing());

        pick(sheet, "WhatsApp");
        Intent send = started();
        assertEquals("com.whatsapp", send.getPackage());
        // The EXTRA_STREAM Uri is opened through the content resolver; its stream must carry
        // exactly the bytes read from the video file before upload.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(send.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertArrayEquals(uploaded, in.readAllBytes());
        }
        // The text has a fixed first line and the link on the second; the link passes through
        // target() from ShareTestSupport and must equal the posted video's share URL with la, ref
        // and sharetype query parameters appended.
        String[] lines = send.getStringExtra(Intent.EXTRA_TEXT).split("\n");
        assertEquals("I just posted a video on VMLite:", lines[0]);
        assertEquals(posted.getShareUrl() + "?la=" + AppConfig.getConfig("language") + "&ref=wa&sharetype=2", target(lines[1]));
    }
}
