/*
 * Tests deep links both as EntranceActivity receives them and through DeepLink's static calls,
 * checking which page each one starts and with which extras. The LooperWait server runs for the
 * whole class, since the video link loads its video from it.
 */
package com.uc.base.router;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.uc.base.LooperWait;
import com.uc.vmlite.router.api.dispatch.RouteParams;
import com.uc.vmlite.ui.EntranceActivity;
import com.uc.vmlite.ui.MainActivity;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.topic.UGCWebViewActivity;
import com.uc.vmlite.ui.ugc.userinfo.UserInfoActivity;
import com.uc.vmlite.ui.ugc.videodetail.VideoDetailActivity;
import com.uc.vmlite.ui.ugc.videodetail.e.DataSource;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Deep links as the program receives them: a VIEW intent on EntranceActivity, dispatched by its
 * IntentDispatcher into DeepLink.
 */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        LooperWait.startServer();
    }

    @AfterClass
    public static void stopServer() {
        LooperWait.stopServer();
    }

    /** Opens the link as the launcher would and returns the first page started after it. */
    private Intent open(String link) {
        // An explicit VIEW intent, so it reaches EntranceActivity without intent resolution.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(app, EntranceActivity.class);
        Robolectric.buildActivity(EntranceActivity.class, intent).setup();
        // Idles the main looper so that work posted during setup runs before the next started
        // activity is read; the result can still be null when the page waits on other threads.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void personalLinkOpensThatUsersPage() {
        // info becomes the user_id extra and src becomes the refer extra.
        Intent page = open("tudoo://jump?type=personal&info=u42&src=share");
        assertEquals(UserInfoActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("u42", page.getStringExtra("user_id"));
        assertEquals("share", page.getStringExtra("refer"));
    }

    @Test
    public void videoLinkOpensThatVideoOnceTheServerHasIt() {
        // The page opens once the video has come from the server, which may be before the link's
        // activity is idle.
        Intent[] page = {open("tudoo://jump?type=ugc_video&info=3001&playType=single&src=share")};
        // Keeps a page that open already found; otherwise it polls the started activities until
        // the loaded video starts one.
        LooperWait.until("the video page", () -> page[0] != null || (page[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(VideoDetailActivity.class.getName(), page[0].getComponent().getClassName());
        assertEquals("share", page[0].getStringExtra("refer"));

        // Creating an activity from the started intent lets RouteParams read the data_source it
        // carries, whose first item is video 3001 from the link.
        Activity shown = Robolectric.buildActivity(Activity.class, page[0]).create().get();
        DataSource<UGCVideo> videos = RouteParams.fromActivity(shown).get("data_source");
        assertEquals("3001", videos.getItem(0).getId());
    }

    @Test
    public void linkOfUnknownTypeFallsBackToTheMainScreen() {
        // Direct calls return false for an unknown type and for another scheme, and start nothing.
        assertFalse(DeepLink.openDeepLink(app, "tudoo://jump?type=nothing&info=1", "test"));
        assertFalse(DeepLink.openDeepLink(app, "mailto:someone", "test"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Through the entrance, the same unknown link opens MainActivity instead.
        Intent page = open("tudoo://jump?type=nothing&info=1");
        assertEquals(MainActivity.class.getName(), page.getComponent().getClassName());
    }

    @Test
    public void paramsAreEncodedSoAnInfoWithItsOwnQuerySurvives() {
        Activity main = Robolectric.buildActivity(Activity.class).setup().get();
        // The info url has its own query with a type parameter, yet it comes out whole as web_url,
        // so that parameter does not replace the link's own type.
        assertTrue(DeepLink.openDeepLinkWithParams(main, "webview", "http://h.example/p?a=1&type=main",
                "share_install", null));
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(UGCWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://h.example/p?a=1&type=main", page.getStringExtra("web_url"));
    }
}
