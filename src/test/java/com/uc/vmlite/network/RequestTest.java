/*
 * Robolectric tests of request classes run against a local HTTP server whose address is put in the
 * "vmlite.server" property. Each test passes an Answer as the callback, and Answer.await waits for
 * the single callback and asserts that it ran on the main thread. The tests cover three paths: a
 * decrypted operation icon and an empty scene; a hashtag feed served from cache while the server
 * is stopped; and HTTP, parse and cancel failures. A fourth test rebuilds the parameter sign from
 * the sent parameters.
 */
package com.uc.vmlite.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Looper;

import com.uc.base.LooperWait;
import com.uc.vmlite.entity.ActivityInfo;
import com.uc.vmlite.m.request.ActivityInfoRequest;
import com.uc.vmlite.m.request.HashtagFeedRequest;
import com.uc.vmlite.m.request.ToolPullRequest;
import com.uc.vmlite.ui.ugc.UGCVideoFeed;
import com.uc.vmlite.utils.MD5Utils;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import standin.server.StandInServer;

/** Requests go out through NetworkEngine, come back parsed, and reach the caller on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class RequestTest {
    /**
     * Base URL of the server, reused to restart it on the same port after it is stopped mid-test.
     */
    private static String server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
        System.setProperty("vmlite.server", server);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
        System.clearProperty("vmlite.server");
    }

    /**
     * Holds one callback's result or error plus the thread it ran on; a non-null thread marks
     * arrival, so each Answer serves a single request.
     */
    static class Answer implements BaseRequest.Callback2 {
        BaseRequest.Result result;
        Exception error;
        Thread thread;

        @Override
        public void onSuccess(BaseRequest.Result data) {
            result = data;
            thread = Thread.currentThread();
        }

        @Override
        public void onError(Exception e) {
            error = e;
            thread = Thread.currentThread();
        }

        Answer await() {
            LooperWait.until("the answer", () -> thread != null);
            // Delivery off the main thread fails here even when the result is correct.
            assertSame(Looper.getMainLooper().getThread(), thread);
            return this;
        }
    }

    @Test
    public void operationIconArrivesDecrypted() {
        Answer answer = new Answer();
        ActivityInfoRequest.fetchByScene("UGCVideoDetail", answer).execute();
        ActivityInfo info = (ActivityInfo) answer.await().result.data;
        assertEquals("601", info.id);
        assertEquals("webview", info.type);
        assertEquals(server + "/page/601", info.jumpUrl);

        Answer none = new Answer();
        ActivityInfoRequest.fetchByScene("Nowhere", none).execute();
        // An unknown scene is a success with no data, not an error.
        assertNull(none.await().result.data);
    }

    @Test
    public void feedFallsBackToItsLastAnswerWhileTheServerIsDown() throws Exception {
        Answer first = new Answer();
        final HashtagFeedRequest request = HashtagFeedRequest.fetchHashtagFeed(1, "201", 1, "", first);
        request.execute();
        int videos = ((UGCVideoFeed) first.await().result.data).getVideoList().size();
        assertTrue(videos > 0);
        // Waits until the first answer is readable from cache under the request's own url and
        // params; stopping the server earlier would leave the fallback with nothing.
        LooperWait.until("the cached answer", () -> NetworkEngine.getInstance()
                .readCache(request.config.url, request.config.params, 24) != null);

        // Stopped inside the test, so the finally block restarts it on the port parsed from
        // server; later tests and stopServer expect it running.
        StandInServer.stop();
        try {
            Answer cached = new Answer();
            HashtagFeedRequest.fetchHashtagFeed(1, "201", 1, "", cached).execute();
            assertEquals(videos, ((UGCVideoFeed) cached.await().result.data).getVideoList().size());

            Answer uncached = new Answer();
            ActivityInfoRequest.fetchByScene("UGCVideoDetail", uncached).execute();
            // With no cached copy, the stopped server surfaces as an ApiException.
            assertTrue(uncached.await().error instanceof ApiException);
        } finally {
            StandInServer.start(Uri.parse(server).getPort());
        }
    }

    @Test
    public void failuresReachTheCallerAsErrors() {
        Answer missing = new Answer();
        new ToolPullRequest(new BaseRequest.Config().setUrl(server + "/no/such/path").setMode(BaseRequest.Config.MODE_POST)
                .setParams(BaseRequest2.create()).setCachePolicy(NetworkEngine.CachePolicy.NO_CACHE_ONLY_NETWORK)
                .setCallback(missing)).execute();
        // A POST to an unknown path comes back as an ApiException with the HTTP status.
        assertEquals(404, ((ApiException) missing.await().error).getCode());

        Answer page = new Answer();
        Answer muted = new Answer();
        new ToolPullRequest(new BaseRequest.Config().setUrl(server + "/page/601")
                .setParams(BaseRequest2.create()).setCachePolicy(NetworkEngine.CachePolicy.NO_CACHE_ONLY_NETWORK)
                .setCallback(muted)).execute().setCancelled(true);
        new ToolPullRequest(new BaseRequest.Config().setUrl(server + "/page/601")
                .setParams(BaseRequest2.create()).setCachePolicy(NetworkEngine.CachePolicy.NO_CACHE_ONLY_NETWORK)
                .setCallback(page)).execute();
        // /page/601 answers with a body that cannot be parsed, which must still be reported as an
        // error but not an ApiException.
        assertFalse("an unreadable body is no result", page.await().error instanceof ApiException);
        assertNotNull(page.error);
        // Checked only after page has answered, which gives the cancelled request, sent first,
        // time to call back.
        assertNull("a cancelled request stays silent", muted.thread);
    }

    @Test
    public void signCoversEveryParameterButItself() {
        BaseRequest2 params = BaseRequest2.create();
        params.addQueryParam("scene", "home");
        params.addQueryParam("empty", "");
        Map<String, String> sent = params.getAllParams();
        // A TreeMap orders keys alphabetically, the order in which the sign is rebuilt below.
        Map<String, String> signed = new TreeMap<>(params.getAllParams());
        // Shows the sorted copy holds the same entries that getAllParams reports.
        assertEquals(sent, new HashMap<>(signed));
        // The sign is taken out so it is not part of its own input.
        String sign = signed.remove("sign");
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : signed.entrySet()) {
            // Joins key=value pairs with '&' and no leading '&', for example
            // "appid=...&scene=home".
            query.append(query.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        assertEquals(MD5Utils.md5(query + "&SIGN_SALT_PLACEHOLDER"), sign);
        assertEquals("home", signed.get("scene"));
        // A parameter added with an empty value is left out of the sent parameters.
        assertFalse(signed.containsKey("empty"));
        // create adds the appid without any call from the test.
        assertEquals("com.uc.vmlite.app.website", signed.get("appid"));
    }
}
