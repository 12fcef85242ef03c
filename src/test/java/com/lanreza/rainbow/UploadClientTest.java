/*
 * Exercises the upload client end to end under Robolectric, against the HTTP server started once
 * per class by LooperWait. Before each test the UploadFileService binder is made available
 * in-process and a listener is registered. The listener writes the first completion or failure
 * into outcome, which upload() polls while it pumps the main looper. Tests build a task from a
 * video and a cover file, run it, and then compare what the server stores with the local files.
 * Other tests cover a refused account, a removal asked for before binding, and HttpUploader
 * sending a stream whose available() understates its length.
 */
package com.lanreza.rainbow;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.elverix.base.util.Md5Utils;
import com.lanreza.rainbow.bean.UploadMasterInfo;
import com.lanreza.rainbow.bean.UploadSlaverInfo;
import com.lanreza.rainbow.service.UploadFileService;
import com.lanreza.rainbow.upload.UploadManager;
import com.lanreza.rainbow.upload2.HttpUploader;
import com.lanreza.rainbow.upload2.UploadParams;
import com.uc.base.LooperWait;
import com.uc.vmlite.ui.ugc.Upload.UploadBackground;
import com.uc.vmlite.ui.ugc.status.upload.UgcVideoInfo;
import com.uc.vmlite.utils.JsonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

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

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UploadClientTest {
    @BeforeClass
    public static void startServer() throws Exception {
        LooperWait.startServer();
    }

    @AfterClass
    public static void stopServer() {
        LooperWait.stopServer();
    }

    /**
     * A one-slot array so the anonymous listener can write to it. It stays null until the first
     * completed or failed callback. JUnit makes a new instance for each test, so each test starts
     * with null.
     */
    private final String[] outcome = new String[1];

    /**
     * Only completion and failure set outcome. A failure is stored as "failed " plus the error
     * code, so tests can tell it from a server result by that prefix.
     */
    private final UploadListener listener = new UploadListener() {
        @Override
        public void onConnectionChanged(boolean isConnected) {
        }

        @Override
        public void onUploadStarted(UploadMasterInfo taskInfo) {
        }

        @Override
        public void onUploadCompleted(UploadMasterInfo taskInfo, String result) {
            outcome[0] = result;
        }

        @Override
        public void onUploadProgress(UploadMasterInfo taskInfo, long uploaded, long total) {
        }

        @Override
        public void onUploadFailed(UploadMasterInfo taskInfo, String errorCode) {
            outcome[0] = "failed " + errorCode;
        }

        @Override
        public void onUploadStopped(UploadMasterInfo taskInfo) {
        }
    };

    /**
     * The random generator is seeded with the size, so two files of equal size get identical
     * content. A file of the same name in the cache dir is overwritten.
     */
    private static File file(String name, int size) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /**
     * The MD5, size and chunk count are all computed from the file on disk, so the file must be
     * fully written before this is called. The account map is shared with the master task, not
     * copied.
     */
    private static UploadSlaverInfo slaver(File file, String mimeType, Map<String, String> account) {
        UploadSlaverInfo info = new UploadSlaverInfo();
        info.mimeType = mimeType;
        info.filePath = file.getPath();
        info.fileName = file.getName();
        info.fileMd5 = Md5Utils.getFileMd5(file.getPath());
        info.fileSize = file.length();
        info.chunkNumber = UploadManager.computeChunkCount(file.length());
        info.extRequestParam = account;
        return info;
    }

    @Before
    public void connect() {
        Application app = RuntimeEnvironment.getApplication();
        // what the upload process sets up at its start
        UploadBackground.initOnUploadProcess();
        // Makes bindService for UploadFileService hand back the binder of a service created in
        // this process. The client then reaches a real service without a second process.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadFileService.class),
                Robolectric.buildService(UploadFileService.class).create().get().onBind(new Intent()));
        UploadClient.getInstance().addListener(listener);
    }

    @After
    public void disconnect() {
        UploadClient.destroy();
    }

    /** A task as the app makes one for a video and its cover, by the given account. */
    private static UploadMasterInfo task(File video, File cover, String uid, String ticket) {
        // nanoTime gives each task a distinct id, including tasks created in earlier tests.
        UgcVideoInfo record = new UgcVideoInfo();
        record.id = "p1-" + System.nanoTime();
        record.uid = uid;
        record.ticket = ticket;
        record.title = "chunks";
        record.topic = "p1";
        record.videoPath = video.getPath();
        record.coverImagePath = cover.getPath();
        Map<String, String> account = new HashMap<>();
        account.put("uid", uid);
        account.put("ticket", ticket);
        UploadMasterInfo task = new UploadMasterInfo();
        task.id = record.id;
        task.extRequestParam = account;
        // uploadFiles is keyed by file name, so the video and the cover need different names.
        task.uploadFiles.put(video.getName(), slaver(video, "video/mp4", account));
        task.uploadFiles.put(cover.getName(), slaver(cover, "image/jpg", account));
        task.clientInfos = JsonUtils.toJson(record);
        return task;
    }

    private String upload(UploadMasterInfo task) throws Exception {
        // The main looper is idled so the bind result is delivered before the task is added;
        // addUploadTask is expected to answer with the task's own id.
        UploadClient.connect();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(task.id, UploadClient.getInstance().addUploadTask(task));
        // Upload callbacks arrive through the main looper, so every 20 ms it is run again. If
        // nothing arrives within 60 s this returns null, and the caller's JSON parsing or
        // startsWith then fails.
        for (long end = System.currentTimeMillis() + 60000; outcome[0] == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return outcome[0];
    }

    @Test
    public void fileGoesUpInChunksAndTheServerHoldsItWhole() throws Exception {
        // three chunks of about 400 KB, each sent in requests of at most 128 KB
        File video = file("p1-upload.mp4", 1200001);
        File cover = file("p1-upload.jpg", 300);
        UploadMasterInfo task = task(video, cover, "1001", "ticket-1001");
        // Pins the chunk count that computeChunkCount gives for 1,200,001 bytes, so the upload
        // really spans several chunks.
        assertEquals(3, task.uploadFiles.get(video.getName()).chunkNumber);

        String result = upload(task);
        assertTrue(result, new JSONObject(result).getBoolean("success"));
        // taskToken is only filled in during the upload, and the server keeps each file under
        // /files/<taskToken>/<name>. A byte-for-byte match shows that the chunks were joined in
        // order.
        assertArrayEquals(read(video), download("/files/" + task.taskToken + "/" + video.getName()));
        assertArrayEquals(read(cover), download("/files/" + task.taskToken + "/" + cover.getName()));
    }

    @Test
    public void uploadTheServerRefusesEndsAsFailed() throws Exception {
        // The ticket does not match uid 1001, so the token request is refused. The failure code
        // carries both the client's step message and the server's message.
        String result = upload(task(file("p1-guest.mp4", 1000), file("p1-guest.jpg", 100), "1001", "wrong"));
        assertTrue(result, result.startsWith("failed get upload token failed") && result.contains("please sign in"));
    }

    @Test
    public void removalAskedBeforeTheServiceIsBoundIsDoneOnceItIs() throws Exception {
        File video = file("p1-removed.mp4", 1000);
        UploadMasterInfo task = task(video, file("p1-removed.jpg", 100), "1001", "ticket-1001");
        // State 3 makes the manager treat the files as already uploaded, so startUpload with no
        // callback only registers the task.
        task.state = 3;
        UploadManager.getInstance().startUpload(task, null);

        // Before the service is bound the delete cannot run yet, so the call answers false and the
        // video stays. Running the main looper lets the held removal proceed: the file is deleted
        // and the task leaves the manager's list.
        assertFalse(UploadClient.getInstance().deleteUploadTask(task, true));
        assertTrue(video.exists());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(video.exists());
        for (UploadMasterInfo left : UploadManager.getInstance().getTasks()) {
            assertNotEquals(task.id, left.id);
        }
    }

    @Test
    public void streamOfUnknownLengthGoesUpWhole() throws Exception {
        // Bypasses the client and speaks the server protocol directly. It opens a task for a
        // single 20,000-byte file in one chunk; the file list goes in as Base64 JSON under
        // "detail".
        String url = StandInServer.url() + "/upload";
        UploadParams open = new UploadParams();
        open.put("method", "getuploadtoken");
        open.put("uid", "1001");
        open.put("ticket", "ticket-1001");
        String files = "[{\"name\":\"s\",\"chunk_num\":1,\"filesize\":20000,\"md5\":\"\"}]";
        open.put("detail", Base64.encodeToString(files.getBytes(), Base64.DEFAULT));
        JSONObject task = new JSONObject(HttpUploader.getInstance().postForm(url, open)).getJSONObject("data");
        UploadParams chunk = new UploadParams();
        chunk.put("method", "uploadfilechunk");
        // The chunk is addressed by the first upload_file_token of the first file in the reply.
        chunk.put("upload_file_token", task.getJSONArray("detail").getJSONObject(0).getJSONArray("upload_file_token").getString(0));
        chunk.put("offset", "0");
        // a stream that has only part of its content at hand, as one from the network
        chunk.setStream("data", "s", new ByteArrayInputStream(new byte[20000]) {
            @Override
            public synchronized int available() {
                return Math.min(100, super.available());
            }
        }, 0, null);

        // have_upload_size equal to the full 20,000 shows that the body was read to the end of the
        // stream. Sizing it from available() would have sent at most 100 bytes.
        String answer = HttpUploader.getInstance().uploadMultipart(url, chunk, null);
        assertEquals(20000, new JSONObject(answer).getJSONObject("data").getLong("have_upload_size"));
    }

    private static byte[] read(File file) throws Exception {
        return java.nio.file.Files.readAllBytes(file.toPath());
    }

    private static byte[] download(String path) throws Exception {
        try (InputStream in = new URL(StandInServer.url() + path).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
