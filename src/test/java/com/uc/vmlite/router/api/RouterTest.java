/*
 * Robolectric tests of the router. Each test looks a route up by path and navigates with the
 * shared listener, then checks the result. The listener writes "found" or "lost" plus the
 * request's URI into a list, and the assertions compare that list's text. The tests also check the
 * screens the app started, the extras on them and the object params the started page reads back.
 * The last test checks that only interceptor routes can be built as objects.
 */
package com.uc.vmlite.router.api;

import static com.uc.vmlite.manager.AppTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;

import com.uc.vmlite.router.api.dispatch.RouteParams;
import com.uc.vmlite.router.api.request.InstanceCreator;
import com.uc.vmlite.router.api.request.RouteRequest;
import com.uc.vmlite.router.model.RouteMeta;
import com.uc.vmlite.router.model.RouteType;
import com.uc.vmlite.ui.me.BlockedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    /**
     * JUnit makes a new RouterTest for each test method, so this list holds only the current
     * test's outcomes, in the order the listener was called.
     */
    private final List<String> outcome = new ArrayList<>();

    private final NavigationListener listener = new NavigationListener() {
        @Override
        public void onFound(RouteRequest url) {
            outcome.add("found " + url.getUri());
        }

        @Override
        public void onLost(RouteRequest url) {
            outcome.add("lost " + url.getUri());
        }
    };

    @Test
    public void routeStartsItsPageWithExtrasAndObjectParams() {
        // Without a context the route starts from the page on top.
        Robolectric.buildActivity(BlockedActivity.class).setup();
        Object dataSource = new Object();
        // The params travel by identity. The assertSame checks below need the very same object on
        // the page, not an equal one.
        Router.findRoute("/Blocked").withString("refer", "me").withInt("tab", 2)
                .withParams(RouteParams.create().put("data_source", dataSource))
                .navigate(null, -1, listener);

        // A found route is reported once, before the intent is read.
        assertEquals("[found /Blocked]", outcome.toString());
        List<Intent> intents = started();
        assertEquals(1, intents.size());
        Intent intent = intents.get(0);
        assertEquals(BlockedActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("me", intent.getStringExtra("refer"));
        assertEquals(2, intent.getIntExtra("tab", 0));

        // The page is built from the intent that the router started, as the system would deliver
        // it.
        Activity page = Robolectric.buildActivity(BlockedActivity.class, intent).create().get();
        assertSame(dataSource, RouteParams.fromActivity(page).get("data_source"));
        // A re-created page, with the same intent, gets them again.
        Activity again = Robolectric.buildActivity(BlockedActivity.class, intent).create().get();
        assertSame(dataSource, RouteParams.fromActivity(again).get("data_source"));
    }

    @Test
    public void requestCodeStartsForAResultFromTheCallingActivity() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // With a real Activity and a request code of 0 or more, the page is expected to start for
        // a result from that caller.
        Router.findRoute("/Blocked").navigate(caller, 7, listener);

        // The caller's shadow records starts for a result apart from plain starts. This reads the
        // code it recorded.
        assertEquals(7, Shadows.shadowOf(caller).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void unknownRoutesAreLostAndStartNothing() {
        Router.findRoute("/Nowhere").navigate(null, -1, listener);
        // Parameters in the path are not part of any registered route.
        Router.findRoute("/Blocked?refer=me").navigate(null, -1, listener);

        // Both lookups fail by exact path, so the query string in the second one makes it a
        // different route.
        assertEquals("[lost /Nowhere, lost /Blocked?refer=me]", outcome.toString());
        // A lost route starts nothing at all.
        assertTrue(started().isEmpty());
    }

    /** An interceptor that lets every request through. */
    public static class PassAll implements RouteInterceptor {
        @Override
        public void process(RouteRequest request, RouteCallback cb) {
            // This interceptor always hands the request straight on as found, so it never holds
            // back or reroutes anything.
            cb.onFound(request);
        }
    }

    @Test
    public void interceptorRoutesAreBuiltAndPageRoutesAreNot() {
        RouteMeta<RouteInterceptor> interceptor = RouteMeta.create(RouteType.INTERCEPTOR, PassAll.class);
        // For interceptor metadata, the creator returns a new instance of the registered class.
        assertTrue(new InstanceCreator<>(interceptor).create() instanceof PassAll);
        try {
            // For activity metadata, create() is expected to throw a RuntimeException. The fail
            // line runs only if it returns.
            new InstanceCreator<>(RouteMeta.create(RouteType.ACTIVITY, BlockedActivity.class)).create();
            fail("a page is started, not built");
        } catch (RuntimeException expected) {
        }
    }
}
