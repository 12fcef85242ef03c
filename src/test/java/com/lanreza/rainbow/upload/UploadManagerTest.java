/*
 * Drives the UploadManager singleton's queue, which runs one task at a time. Each task has state
 * 3, so it is reported as done without uploading, and its workspace serves as its id. The
 * callback's onSuccess blocks on a latch, so the first task holds the only slot. Meanwhile a
 * second task is added twice and must run once only after release. The workspaces carry a random
 * prefix because the singleton's tasks outlive a single test.
 */
package com.lanreza.rainbow.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanreza.rainbow.bean.UploadMasterInfo;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadManagerTest {
    /**
     * Each finished task adds one line, the id followed by the result or by "failed" and its
     * reason. The test takes these lines with timed polls.
     */
    private final BlockingQueue<String> finished = new LinkedBlockingQueue<>();
    /**
     * Counted down once. After that, await returns at once, so later tasks do not block.
     */
    private final CountDownLatch release = new CountDownLatch(1);

    private final UploadEngine.UploadCallback callback = new UploadEngine.UploadCallback() {
        @Override
        public void onProgress(UploadMasterInfo task, long total, long current) {
        }

        @Override
        public void onSuccess(UploadMasterInfo task, String data) {
            finished.add(task.id + " " + data);
            try {
                // holds the first task in the engine's one slot until the test lets it go
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        }

        @Override
        public void onStarted(UploadMasterInfo task) {
        }

        @Override
        public void onFailure(UploadMasterInfo task, String data) {
            finished.add(task.id + " failed " + data);
        }

        @Override
        public void onStopped(UploadMasterInfo task) {
        }
    };

    /** A task whose files are all on the server already: the engine reports it without uploading. */
    private static UploadMasterInfo uploaded(String workspace) {
        UploadMasterInfo task = new UploadMasterInfo();
        task.state = 3;
        // logSuccess starts false; the second task's check below shows it set to true after the
        // run.
        task.clientInfos = "{\"workspace\":\"" + workspace + "\",\"logSuccess\":false}";
        return task;
    }

    @Test
    public void uploadedTaskIsReportedOnceAndTheQueueMovesOn() throws Exception {
        String prefix = UUID.randomUUID() + "-";
        UploadManager manager = UploadManager.getInstance();
        UploadMasterInfo first = uploaded(prefix + "a");
        UploadMasterInfo second = uploaded(prefix + "b");

        // startUpload answers with the task id, here taken from the workspace in clientInfos.
        assertEquals(prefix + "a", manager.startUpload(first, callback));
        assertEquals(prefix + "a {\"success\":true}", finished.poll(10, TimeUnit.SECONDS));
        manager.startUpload(second, callback);
        // Added a second time while the slot is still held by the first task.
        manager.startUpload(second, callback);
        release.countDown();

        assertEquals("the queued task starts once the slot is free",
                prefix + "b {\"success\":true}", finished.poll(10, TimeUnit.SECONDS));
        // The counter reads 1 although the task was added twice.
        assertEquals(1, second.taskRetryTimes);
        assertTrue(second.clientInfos.contains("\"logSuccess\":true"));

        // If the duplicate of the second task had been queued, its line would arrive before this
        // one.
        manager.startUpload(uploaded(prefix + "c"), callback);
        assertEquals("the same id added twice ran once", prefix + "c {\"success\":true}",
                finished.poll(10, TimeUnit.SECONDS));
    }
}
