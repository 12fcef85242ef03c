package com.uc.vmlite.ui.ugc.Upload;

import static com.uc.base.LooperWait.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.MediaExtractor;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.garbeto.media.utils.MediaUtil;
import com.google.common.primitives.Bytes;
import com.lanreza.rainbow.UploadClient;
import com.lanreza.rainbow.service.UploadFileService;
import com.uc.base.LooperWait;
import com.uc.base.image.CachePaths;
import com.uc.base.net.model.MVArguments;
import com.uc.vmlite.R;
import com.uc.vmlite.common.activity.ElveRixActivity;
import com.uc.vmlite.launcher.EditLauncher;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.mv.MvTestSupport;
import com.uc.vmlite.start.StartProgram;
import com.uc.vmlite.ui.me.MeSupport;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.Upload.compose.VideoComposeGlobalListener;
import com.uc.vmlite.ui.ugc.Upload.compose.VideoComposeManager;
import com.uc.vmlite.ui.ugc.status.upload.UgcVideoInfo;
import com.uc.vmlite.ui.ugc.uploadhead.UploadHeaderView;
import com.uc.vmlite.utils.AesCipher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

import standin.server.StandInServer;

/**
 * A video the user posts goes up through Upload, as the app hands it over after picking or making
 * it: the upload header on the user page follows it, and the stored upload list keeps what failed.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {
    private UploadHeaderView header;
    private UGCVideo posted;
    /**
     * The header's rows and the first one's title as the success reached it. The header drops a
     * done row 2 s later by the looper's clock, which the upload's own SystemClock.sleep polls move
     * on at once in Robolectric: by the time the test looks, the row may be gone already.
     */
    private int rowsAtSuccess;
    private String titleAtSuccess;
    /** Added after the header's own, so it hears each event once the header has shown it. */
    private final Upload.Listener listener = new Upload.Listener() {
        @Override
        public void onSuccess(UgcVideoInfo info, UGCVideo video) {
            rowsAtSuccess = header.getVisibility() == View.VISIBLE ? ((ListView) header.findViewById(R.id.ugc_uploading_header_list)).getCount() : 0;
            titleAtSuccess = rowsAtSuccess > 0 ? title() : null;
            posted = video;
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        LooperWait.startServer();
    }

    @AfterClass
    public static void stopServer() {
        LooperWait.stopServer();
    }

    @Before
    public void signedInWithTheUploadServiceBound() {
        // a new process: no queue is left from earlier tests
        ReflectionHelpers.setStaticField(UploadTaskManager.class, "taskList", new ArrayList<>());
        ReflectionHelpers.<List<?>>getStaticField(VideoComposeManager.class, "sVideoComposeList").clear();
        Application app = RuntimeEnvironment.getApplication();
        UploadBackground.initOnUploadProcess();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadFileService.class),
                Robolectric.buildService(UploadFileService.class).create().get().onBind(new Intent()));
        MeSupport.signIn("asha");
        Upload.initOnMainProgress();
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        header = new UploadHeaderView(page, null);
        page.setContentView(header);
        Upload.addListener(listener);
        Upload.startUploadService();
        // the service binds, and what the last process left unfinished goes up again
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void leave() {
        Upload.removeListener(listener);
        UploadClient.destroy();
    }

    /** A video as the local video picker hands it to Upload: a copy in the cache, with its cover. */
    public static UgcVideoInfo video(String title, int size) throws Exception {
        File dir = new File(CachePaths.getDataDir());
        File file = new File(dir, System.nanoTime() + ".vcache");
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        Files.write(file.toPath(), bytes);
        File cover = new File(dir, System.nanoTime() + ".png");
        try (FileOutputStream out = new FileOutputStream(cover)) {
            Bitmap.createBitmap(9, 16, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        UgcVideoInfo info = new UgcVideoInfo();
        info.uid = LoginHelper.getUid();
        info.ticket = LoginHelper.getTicket();
        info.videoPath = file.getPath();
        info.srcVideoPath = file.getPath();
        info.coverImagePath = cover.getPath();
        info.mFrom = "local";
        info.id = String.valueOf(System.currentTimeMillis());
        info.recordType = 2;
        info.selfCoverImage = true;
        info.title = title;
        info.topic = "#dance";
        return info;
    }

    /** The header's row of the upload, laid out. */
    private View row() {
        ListView rows = header.findViewById(R.id.ugc_uploading_header_list);
        rows.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        rows.layout(0, 0, 720, rows.getMeasuredHeight());
        return rows.getChildAt(0);
    }

    private String title() {
        return ((TextView) row().findViewById(R.id.ugc_header_title)).getText().toString();
    }

    @Test
    public void postedVideoReachesTheServerAndLeavesTheUploadList() throws Exception {
        UgcVideoInfo info = video("Terrace dance", 5000);
        byte[] bytes = Files.readAllBytes(new File(info.videoPath).toPath());
        Upload.upload(info);

        until("the upload", () -> posted != null);
        assertEquals("Terrace dance", posted.getTitle());
        assertEquals("1001", posted.getUploaderUid());
        try (InputStream in = new URL(posted.getUrl()).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
        assertEquals(1, rowsAtSuccess);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ugc_feed_header_success), titleAtSuccess);
        // what is done leaves the stored list and the upload files; a copy stays as the video's cache
        assertTrue(UploadStorage.getInstance().getUploadingList().isEmpty());
        assertFalse(new File(info.videoPath).exists());
        assertFalse(new File(info.coverImagePath).exists());
        assertArrayEquals(bytes, Files.readAllBytes(new File(CachePaths.getUgcCacheDir(), posted.getId() + ".vcache").toPath()));
        // the done row goes after a while, and the empty header with it
        until("the row to go", () -> header.getVisibility() == View.GONE);
    }

    /** Uploads the video while the server can't be reached, so that it fails. */
    private static void failWhileOffline(UgcVideoInfo info) throws Exception {
        StandInServer.stop();
        try {
            Upload.upload(info);
            until("the failure", () -> info.state == 4);
        } finally {
            StandInServer.start(URI.create(System.getProperty("vmlite.server")).getPort());
        }
    }

    /** A new process: the upload list read again from its file, the upload service bound anew. */
    private void restart() {
        ReflectionHelpers.setStaticField(UploadClient.class, "instance", null);
        ReflectionHelpers.setStaticField(UploadStorage.class, "instance", null);
        ReflectionHelpers.setStaticField(UploadImp.class, "initialized", false);
        Upload.initOnMainProgress();
        until("the new process to listen", () -> !((List<?>) ReflectionHelpers.getField(UploadClient.getInstance(), "items")).isEmpty());
        signedInWithTheUploadServiceBound();
    }

    @Test
    public void failedUploadIsRetriedFromItsRow() throws Exception {
        failWhileOffline(video("Rain song", 3000));
        until("the failed row", () -> row() != null && row().findViewById(R.id.ugc_header_retry).isShown());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ugc_feed_header_fail), title());

        row().findViewById(R.id.ugc_header_retry).performClick();
        until("the upload", () -> posted != null);
        assertEquals("Rain song", posted.getTitle());
        assertTrue(UploadStorage.getInstance().getUploadingList().isEmpty());
    }

    @Test
    public void failedUploadIsDeletedFromItsRowOrGoesUpInTheNextProcess() throws Exception {
        UgcVideoInfo info = video("Ferry", 3000);
        failWhileOffline(info);
        until("the failed row", () -> row() != null && row().findViewById(R.id.ugc_header_delete).isShown());
        row().findViewById(R.id.ugc_header_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        until("the row to go", () -> header.getVisibility() == View.GONE);
        assertFalse(new File(info.videoPath).exists());
        assertFalse(new File(info.coverImagePath).exists());
        assertTrue(UploadStorage.getInstance().getUploadingList().isEmpty());

        // one left failed is stored, and goes up in the next process; the deleted one stays gone
        failWhileOffline(video("Toy train", 3000));
        Upload.removeListener(listener);
        restart();
        until("the upload", () -> posted != null);
        assertEquals("Toy train", posted.getTitle());
        assertTrue(UploadStorage.getInstance().getUploadingList().isEmpty());
    }

    @Test
    public void lostServiceConnectionRequeuesNothing() throws Exception {
        UgcVideoInfo info = video("Kite", 3000);
        failWhileOffline(info);
        ServiceConnection connection = ReflectionHelpers.getField(UploadClient.getInstance(), "serviceConnection");
        connection.onServiceDisconnected(new ComponentName(RuntimeEnvironment.getApplication(), UploadFileService.class));
        shadowOf(Looper.getMainLooper()).idle();
        // twice: a retry queues each upload behind itself
        for (int i = 0; i < 2; i++) {
            FutureTask<Void> done = new FutureTask<>(() -> null);
            ReflectionHelpers.<Executor>getStaticField(UploadImp.class, "executor").execute(done);
            done.get();
        }
        assertEquals(4, info.state);
        assertTrue(ReflectionHelpers.<List<?>>getStaticField(UploadTaskManager.class, "taskList").isEmpty());
    }

    @Test
    public void videoTooSmallOrOfAnotherAccountIsRefused() throws Exception {
        Upload.upload(video("Empty", 1024));
        UgcVideoInfo other = video("Not mine", 3000);
        other.uid = "1002";
        Upload.upload(other);
        Upload.upload(video("Fine", 2000));
        until("the upload", () -> posted != null);
        assertEquals("Fine", posted.getTitle());
        assertTrue(UploadStorage.getInstance().getUploadingList().isEmpty());
        // only the accepted one was ever listed
        assertEquals(1, rowsAtSuccess);
    }

    /** Replaces the photo of the editor's slot as the user does: the slot, then the picker's cropped photo. */
    private static void replace(Activity editor, int slot) throws Exception {
        File photo = new File(CachePaths.getDataDir(), "photo" + slot + ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // a second after the last tap, which the slots take no sooner
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent picker = MvTestSupport.tapSlot(editor, slot).intent;
        shadowOf(editor).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("output", "file://" + photo));
    }

    @Test
    @Config(shadows = {StartProgram.PhoneMediaCodec.class, StartProgram.PhoneEGL14.class, StartProgram.PhoneEGLExt.class,
            StartProgram.PhoneMediaExtractor.class})
    public void mvOfTwoPhotosIsMadeAndGoesUpAsAnMv() throws Exception {
        // the template's editor, as a tap on "Make it" opens it; it downloads the template
        ShadowStatFs.registerStats("/", 100_000, 100_000, 100_000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MVArguments template = new MVArguments();
        template.id = "401";
        template.name = "Slideshow";
        template.MD5 = "mv401";
        template.downloadUrl = System.getProperty("vmlite.server") + "/mv/401.zip";
        template.image = System.getProperty("vmlite.server") + "/media/poster.png?mv=401";
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        EditLauncher.startMvEdit(list, template);
        ActivityController<ElveRixActivity> editing = Robolectric.buildActivity(ElveRixActivity.class,
                shadowOf(list).getNextStartedActivityForResult().intent).setup();
        Activity editor = editing.get();
        until("the template", () -> ((TextView) editor.findViewById(R.id.picture_count)).getText().length() > 0);
        replace(editor, 0);
        replace(editor, 1);

        editor.findViewById(R.id.btn_save).performClick();
        // the editor closes once it has handed the MV to Upload
        assertTrue(editor.isFinishing());
        editing.pause().stop().destroy();
        until("the upload", () -> posted != null);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ugc_feed_header_success), titleAtSuccess);
        byte[] made;
        try (InputStream in = new URL(posted.getUrl()).openStream()) {
            made = in.readAllBytes();
        }
        // the frames, and the template's sound as the app reads it from the template's media
        MediaExtractor media = MediaUtil.createExtractor(CachePaths.getMvDir() + "mv401/sample.mp4");
        MediaUtil.getAndSelectAudioTrackIndex(media);
        byte[] sound = new byte[1 << 16];
        sound = Arrays.copyOf(sound, media.readSampleData(ByteBuffer.wrap(sound), 0));
        assertTrue(sound.length > 0 && Bytes.indexOf(made, sound) >= 0);
        assertTrue(made.length > sound.length);
        // the stand-in keeps it as an MV, first on the user's page
        String page = LooperWait.postAs("1001", "/v1/ugc_video_list", "uploader_uid=1001");
        JSONObject first = new JSONArray(AesCipher.decrypt(new JSONObject(page).getString("data"))).getJSONObject(0);
        assertEquals(posted.getId(), first.getString("id"));
        assertEquals(5, first.getInt("record_type"));
    }

    @Test
    public void mvThatCantBeMadeShowsAsFailedAndIsMadeAgainOnRetry() throws Exception {
        int[] failures = {0};
        VideoComposeGlobalListener making = new VideoComposeGlobalListener() {
            @Override
            public void onFailed(UgcVideoInfo info) {
                failures[0]++;
            }

            @Override
            public void onProgress(UgcVideoInfo info) {
            }

            @Override
            public void onStart(UgcVideoInfo info) {
            }

            @Override
            public void onSuccess(UgcVideoInfo info) {
            }
        };
        Upload.addComposeListener(making);
        UgcVideoInfo mv = video("Postcard", 3000);
        // an MV made from a template, here one that is no template folder
        mv.recordType = 5;
        Upload.upload(mv);
        until("the failed making", () -> failures[0] == 1 && row().findViewById(R.id.ugc_header_retry).isShown());
        String failed = RuntimeEnvironment.getApplication().getString(R.string.ugc_feed_header_process_fail);
        assertEquals(failed, title());

        for (int made = 2; made <= 3; made++) {
            // the row takes a tap again 800 ms after the last
            Thread.sleep(800);
            row().findViewById(R.id.ugc_header_retry).performClick();
            int tries = made;
            until("failure " + made, () -> failures[0] == tries && row().findViewById(R.id.ugc_header_retry).isShown());
            assertEquals(failed, title());
            // Retry runs the failed make's task again: the queue holds one task for the video
            assertEquals(1, ReflectionHelpers.<List<?>>getStaticField(UploadTaskManager.class, "taskList").size());
        }
        assertEquals(null, posted);
        Upload.removeComposeListener(making);
    }
}
