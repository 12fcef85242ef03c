/*
 * Checks RetryStrategy.shouldRetry, which decides by the step name and a ChunkResult. Retry counts
 * are kept per step within one strategy instance. Network errors are retried only while
 * UploadSdk's network checker reports online, and a missing file is never retried.
 */
package com.lanreza.rainbow.retry;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanreza.rainbow.UploadSdk;
import com.lanreza.rainbow.upload.ChunkResult;
import com.lanreza.rainbow.upload2.HttpException;

import java.io.FileNotFoundException;
import java.net.ConnectException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RetryStrategyTest {
    @After
    public void restoreNetworkChecker() {
        // UploadSdk is a singleton, so the checker a test installs is cleared afterwards, keeping
        // it out of other tests.
        UploadSdk.getInstance().setNetworkChecker(null);
    }

    @Test
    public void statusTableGivesEachStepItsOwnBudgetAndServerErrorsNone() {
        // One instance is reused because the counts live in it: the first 404 on get_upload_url is
        // retried, the second is not.
        RetryStrategy strategy = new RetryStrategy();
        ChunkResult notFound = ChunkResult.fromError(-1, 404, new HttpException(404, "Not Found"));
        assertTrue(strategy.shouldRetry("get_upload_url", notFound));
        assertFalse("404 is tried again once only", strategy.shouldRetry("get_upload_url", notFound));
        assertTrue("another step has its own count", strategy.shouldRetry("save_file", notFound));
        // A 503 is refused on the very first try, so this status has no retry budget at all.
        assertFalse(strategy.shouldRetry("key_upload_file_chunk", ChunkResult.fromError(-1, 503,
                new HttpException(503, "Service Unavailable"))));
        assertTrue("a status the server answers in its body counts too",
                strategy.shouldRetry("key_get_chunk_info", ChunkResult.fromStatus(421, 0)));
    }

    @Test
    public void networkErrorsAreRetriedOnlyWhileOnlineAndAMissingFileNever() {
        // Status 0 with a ConnectException: the outcome depends only on the network checker. A
        // fresh strategy per call keeps one result from spending the count for the next.
        ChunkResult refused = ChunkResult.fromError(-1, 0, new HttpException(new ConnectException("refused")));
        UploadSdk.getInstance().setNetworkChecker(() -> false);
        assertFalse(new RetryStrategy().shouldRetry("get_upload_url", refused));
        UploadSdk.getInstance().setNetworkChecker(() -> true);
        assertTrue(new RetryStrategy().shouldRetry("get_upload_url", refused));

        ChunkResult missing = ChunkResult.fromError(-1001, 0,
                new FileNotFoundException("/sdcard/v.mp4 (No such file or directory)"));
        // The checker still reports online here, yet the missing file is not retried.
        assertFalse(new RetryStrategy().shouldRetry("key_upload_file_chunk", missing));
    }
}
