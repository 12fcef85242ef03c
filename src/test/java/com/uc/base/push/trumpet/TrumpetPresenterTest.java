/*
 * Checks the check that TrumpetPresenter runs in onPushArrived: due trumpet pushes of type 9 leave
 * the cache as notifications, while one whose window has not begun goes back into the cache. Each
 * test waits until its push is cached before it calls the presenter.
 */
package com.uc.base.push.trumpet;

import static com.uc.base.LooperWait.until;
import static com.uc.base.push.PushTestSupport.cached;
import static com.uc.base.push.PushTestSupport.onlyCached;
import static com.uc.base.push.PushTestSupport.onlyCachedIs;
import static com.uc.base.push.PushTestSupport.shownTitles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.uc.base.push.PushTestSupport;
import com.uc.base.push.TrumpetPushDispatcher;
import com.uc.base.push.bean.TrumpetPushData;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Trumpet pushes that a pull brought into the cache (the stand-in server's, or one made here), shown by the presenter's own timed check. */
@RunWith(RobolectricTestRunner.class)
public class TrumpetPresenterTest {

    @ClassRule
    public static final TestRule SERVER = PushTestSupport.standInServer();

    @Rule
    public final TestRule cache = PushTestSupport.emptyCache();

    /**
     * Caches a type 9 trumpet as a pull would, with the given window in epoch seconds.
     */
    private static void pulled(String bizId, String title, long showBegin, long showEnd) {
        PushTestSupport.pulled(9, bizId, title, "{\"id\":5,\"type\":\"url\",\"key\":\"http://example.org\","
                + "\"showBegin\":" + showBegin + ",\"showEnd\":" + showEnd + "}");
    }

    @Test
    public void trumpetThatAPullBringsIsShownByTheTimedCheck() {
        // The server's reply to this pull holds one trumpet.
        TrumpetPushDispatcher.pullJobPush();
        until("the pulled trumpet in the cache", () -> cached("9").size() == 1);

        // A new presenter with the alarm source runs one check.
        new TrumpetPresenter(RuntimeEnvironment.getApplication()).onPushArrived("alarm");

        until("the trumpet notification", () -> shownTitles().contains("Grandma tastes my biryani"));
    }

    @Test
    public void trumpetBeforeItsWindowWaitsInTheCache() {
        long now = System.currentTimeMillis() / 1000;
        pulled("p-2", "Tomorrow's clip", now + 3600, now + 7200);
        until("the pulled trumpet in the cache", () -> cached("9").size() == 1);
        // A row id above this one shows that the push was taken out and stored again, rather than
        // left where it was.
        long firstRow = cached("9").get(0).getRowId();

        new TrumpetPresenter(RuntimeEnvironment.getApplication()).onPushArrived("alarm");

        // Taken out by the check, refused by the limiter, and put back, as a new row, for a later check.
        until("the refused trumpet back in the cache", () -> onlyCachedIs("9", r -> r.getRowId() > firstRow));
        assertFalse(shownTitles().contains("Tomorrow's clip"));
        // Reloads the stored row: the push comes back with its bizId and its showBegin, an hour
        // from now, unchanged.
        TrumpetPushData kept = new TrumpetPushData();
        kept.loadCache(onlyCached("9"));
        assertEquals("p-2", kept.getBizId());
        assertEquals(now + 3600, kept.getShowBegin());
    }
}
