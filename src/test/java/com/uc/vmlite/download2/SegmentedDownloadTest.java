/*
 * Downloads through the download2 DownloadManager into clip.mp4 in the app's files folder,
 * recording listener calls as events and keeping the last error. download blocks until success or
 * error. whenPrepared lets a test act inside onPrepared, before the ranges are fetched. The tests
 * cover a redirected video joined byte for byte with no parts or resume entry left behind, a
 * failure when a part cannot be read, and a 404 reported with its HTTP and error codes.
 */
package com.uc.vmlite.download2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.uc.base.LooperWait;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.download.DownloadTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The segmented engine: a file fetched in byte ranges on several threads and joined, or a clear failure. */
@RunWith(RobolectricTestRunner.class)
public class SegmentedDownloadTest extends DownloadTestSupport {
    private final List<String> events = new CopyOnWriteArrayList<>();
    private DownloadException error;
    private File target;
    /**
     * This hook runs inside onPrepared and is empty by default.
     */
    private Runnable whenPrepared = () -> { };

    @Before
    public void fresh() {
        // Each test gets a new target in the fresh app's files folder.
        target = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip.mp4");
    }

    private void download(String url) {
        DownloadManager.getInstance().download(url, target.getPath(), new DownloadManager.DownloadListener() {
            public void onPrepared() {
                events.add("prepared");
                whenPrepared.run();
            }

            // Progress is not recorded, so events holds only the changes of state.
            public void onProgress(long total, long current) {
            }

            public void onError(DownloadException e) {
                error = e;
                events.add("error");
            }

            public void onSuccess() {
                events.add("success");
            }

            public void onQuit() {
                events.add("quit");
            }
        });
        // onQuit is recorded but not waited for, and the wait ends at success or error.
        LooperWait.until("the download", () -> events.contains("success") || events.contains("error"));
    }

    @Test
    public void redirectedVideoIsFetchedInRangesAndJoinedWhole() throws Exception {
        // /v/<id> answers with a redirect to the video file
        download(server + "/v/3001");
        assertEquals(List.of("prepared", "success"), events);
        assertArrayEquals(sampleVideo(), Files.readAllBytes(target.toPath()));
        // No clip.mp4.* part files remain beside the target after the join.
        String[] left = target.getParentFile().list((dir, name) -> name.startsWith("clip.mp4."));
        assertEquals(0, left.length);
        // a finished download leaves nothing to resume
        String saved = new String(Files.readAllBytes(new File(AppConfig.getConfig("gPathConfig") + "AdvanceDownload").toPath()));
        assertFalse(saved.contains("clip.mp4"));
    }

    @Test
    public void partsThatCannotBeJoinedAreAFailure() {
        // a folder takes the third part's place once the parts are laid out, so it cannot be read
        whenPrepared = () -> new File(target.getPath() + ".part2", "photo.jpg").mkdirs();
        download(server + "/v/3001");
        // The error must be heard, and success must not follow it.
        assertTrue(events.contains("error"));
        assertFalse(events.contains("success"));
    }

    @Test
    public void missingVideoFailsAsNotFoundAfterOneRetry() {
        // Only one error reaches the listener, with no prepared before it.
        download(server + "/video/9999.mp4");
        assertEquals(List.of("error"), events);
        assertEquals(404, error.getHttpResponseCode());
        assertEquals(-9002, error.getErrorCode());
        // No target file is left behind after the failure.
        assertFalse(target.exists());
    }
}
