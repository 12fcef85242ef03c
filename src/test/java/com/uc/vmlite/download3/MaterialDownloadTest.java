/*
 * Enqueues material downloads of task type 3001 on the download3 DownloadManager and records each
 * listener call as "<name> <event>". Each zip is written to <name>.zip in the MV folder. On
 * success it is unpacked into a folder of the same name, and the zip is deleted. The tests check
 * the unpack, that an already unpacked template is skipped, that a missing zip fails with -9002,
 * and that a sticker zip without falcon.json fails with -9003, even after StickerValidator has
 * accepted another folder.
 */
package com.uc.vmlite.download3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.uc.base.LooperWait;
import com.uc.base.image.CachePaths;
import com.uc.vmlite.download.DownloadTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Material downloads for the MV maker: a template zip fetched and unpacked where the editor reads it. */
@RunWith(RobolectricTestRunner.class)
public class MaterialDownloadTest extends DownloadTestSupport {
    private final List<String> events = new CopyOnWriteArrayList<>();

    /**
     * localPath is the zip file, and the folder the tests query is the same path without .zip.
     */
    private DownloadInfo enqueue(String material, String url, String name) {
        DownloadInfo info = new DownloadInfo();
        info.taskType = 3001;
        info.material = material;
        info.requestUrl = url;
        info.localPath = CachePaths.getMvDir() + name + ".zip";
        // Each event carries the name, so the two downloads enqueued by one test can be told
        // apart; progress is not recorded.
        info.listener = new DownloadListener() {
            public void onWaiting(DownloadInfo d) {
                events.add(name + " waiting");
            }

            public void onProgress(DownloadInfo d, int progress) {
            }

            public void onStart(DownloadInfo d) {
                events.add(name + " start");
            }

            public void onFail(DownloadInfo d, int error) {
                events.add(name + " fail " + error);
            }

            public void onSuccess(DownloadInfo d) {
                events.add(name + " success");
            }

            public void onCancel(DownloadInfo d) {
                events.add(name + " cancel");
            }
        };
        DownloadManager.getInstance().enqueue(info);
        return info;
    }

    @Test
    public void templateZipIsDownloadedAndUnpacked() throws Exception {
        enqueue("mv", server + "/mv/401.zip", "tplA");
        String dir = CachePaths.getMvDir() + "tplA";
        LooperWait.until("the template", () -> events.contains("tplA success"));

        // Exactly start and then success are heard.
        assertEquals(List.of("tplA start", "tplA success"), events);
        assertTrue(new File(dir, "config.json").isFile());
        assertArrayEquals(sampleVideo(), Files.readAllBytes(new File(dir, "sample.mp4").toPath()));
        assertFalse(new File(dir + ".zip").exists());
        // After success the folder is no longer reported as downloading.
        assertFalse(DownloadManager.getInstance().isDownloading(dir));
        assertTrue(DownloadManager.getInstance().isAbsent(dir));

        // already unpacked: nothing is fetched again
        enqueue("mv", server + "/mv/401.zip", "tplA");
        assertTrue(DownloadManager.getInstance().isAbsent(dir));
        // The second enqueue adds no events, so the count stays at the two from the first run.
        assertEquals(2, events.size());
    }

    @Test
    public void missingZipAndStickerWithoutEffectFail() {
        enqueue("mv", server + "/mv/999.zip", "gone");
        enqueue("sticker", server + "/mv/402.zip", "notSticker");
        // The test waits until both have failed, and their order is not checked.
        LooperWait.until("both ends", () -> events.stream().filter(e -> e.contains(" fail ")).count() == 2);
        assertTrue(events.contains("gone fail -9002"));
        // the zip arrived but holds no falcon.json, so it is no sticker
        assertTrue(events.contains("notSticker fail -9003"));
    }

    @Test
    public void stickerWithoutEffectFailsAfterAnotherStickerPassed() throws Exception {
        // A folder holding a falcon.json, even one containing only {}, passes StickerValidator.
        File sticker = new File(CachePaths.getMvDir(), "sticker");
        assertTrue(sticker.mkdirs());
        Files.write(new File(sticker, "falcon.json").toPath(), "{}".getBytes());
        assertTrue(StickerValidator.isValidSticker(sticker.getPath()));

        enqueue("sticker", server + "/mv/402.zip", "notSticker");
        LooperWait.until("the end", () -> events.size() == 2);
        // The failure is the second event heard.
        assertEquals("notSticker fail -9003", events.get(1));
    }
}
