package com.uc.vmlite.download;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.uc.base.LooperWait;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.server.StandInServer;

/**
 * What the download tests share: the stand-in server, a fresh start of the download singletons and
 * a listener that records what it hears.
 */
public abstract class DownloadTestSupport {
    public static String server;

    @BeforeClass
    public static void startServer() throws IOException {
        LooperWait.startServer();
        server = System.getProperty("vmlite.server");
    }

    @AfterClass
    public static void stopServer() {
        LooperWait.stopServer();
    }

    /**
     * Robolectric gives each test a new app with new folders but keeps static fields: the managers
     * that hold the old app's database or folders start anew, as in a new process. The disk has
     * room and storage may be written, as on a phone whose user allowed it.
     */
    @Before
    public void freshProcess() {
        ReflectionHelpers.setStaticField(DownloadManager2.class, "instance", null);
        ReflectionHelpers.setStaticField(DownloadManager.class, "instance", ReflectionHelpers.callConstructor(DownloadManager.class));
        ReflectionHelpers.setStaticField(com.uc.vmlite.download2.DownloadManager.class, "instance", null);
        ShadowStatFs.registerStats("/", 1000, 1000, 1000);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /** The bytes that the stand-in server sends for each of its videos. */
    public static byte[] sampleVideo() throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("media/sample.mp4")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    /** A download listener that notes each call as "progress", "success <path>", "failed <code>" or "cancelled". */
    public static class Recorder implements DownloadListener {
        public final List<String> events = new CopyOnWriteArrayList<>();

        public boolean ended() {
            return events.stream().anyMatch(e -> !e.equals("progress"));
        }

        @Override
        public void onDownloadProgress(String key, long total, long current) {
            events.add("progress");
        }

        @Override
        public void onDownloadSuccess(String key, String path) {
            events.add("success " + path);
        }

        @Override
        public void onDownloadFailed(String key, int error, String message) {
            events.add("failed " + error);
        }

        @Override
        public void onDownloadCancelled(String key) {
            events.add("cancelled");
        }
    }
}
