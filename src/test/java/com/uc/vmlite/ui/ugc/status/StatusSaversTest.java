/*
 * Covers the Facebook and Instagram status savers. The Facebook page loads the mobile site in a
 * WebView whose FacebookDownloader bridge is the activity itself; processVideo downloads the
 * video, opens the downloads page and ignores pages on other hosts. The Instagram tab of
 * StatusBannerView drives a hidden WebView whose client turns CDN image loads into previews and
 * reloads the site after the sign-in page closes. The last test fetches the injected scripts from
 * the server into a file, loads them, and checks that the Facebook page runs them when a resource
 * loads. Private fields are reached through ReflectionHelpers.
 */
package com.uc.vmlite.ui.ugc.status;

import static com.uc.base.LooperWait.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.uc.vmlite.R;
import com.uc.vmlite.download.DownloadInfo;
import com.uc.vmlite.download.DownloadManager2;
import com.uc.vmlite.download.DownloadTestSupport;
import com.uc.vmlite.manager.AppTestSupport;
import com.uc.vmlite.ui.ugc.download.MyDownloadActivity;
import com.uc.vmlite.ui.ugc.status.facebook.FbStatusActivity;
import com.uc.vmlite.ui.ugc.status.instagram.InsStatusActivity;
import com.uc.vmlite.ui.ugc.status.instagram.StatusPresenter;
import com.uc.vmlite.ui.ugc.status.whatsapp.WAStatusListActivity;
import com.uc.vmlite.utils.StorageUtils2;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The Facebook and Instagram status savers: their pages in a WebView, and their tabs in the status banner. */
@RunWith(RobolectricTestRunner.class)
public class StatusSaversTest extends DownloadTestSupport {

    /**
     * Reads the page's private webView field so the tests can drive it through its Robolectric
     * shadow.
     */
    private static WebView webView(Activity page) {
        return ReflectionHelpers.getField(page, "webView");
    }

    @Test
    public void videoTheFacebookPageHandsOverIsSavedOnce() throws Exception {
        FbStatusActivity page = Robolectric.buildActivity(FbStatusActivity.class).setup().get();
        WebView web = webView(page);
        assertEquals("https://m.facebook.com/", shadowOf(web).getLastLoadedUrl());
        // what the page's script calls when the user taps the save button on a video
        Object bridge = shadowOf(web).getJavascriptInterface("FacebookDownloader");
        // server is the base address, from DownloadTestSupport, that serves the sample files.
        String url = server + "/video/3003.mp4";
        ((FbStatusActivity) bridge).processVideo(url, server + "/media/poster.png");
        // filed as a save from Facebook
        until("the download", () -> {
            DownloadInfo info = DownloadManager2.getInstance().getDownloadInfo(url, 2);
            return info != null && info.getStatus() == 4;
        });
        // A finished download opens MyDownloadActivity, tagged with where the save came from.
        Intent downloads = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MyDownloadActivity.class.getName(), downloads.getComponent().getClassName());
        assertEquals("fb_status", downloads.getStringExtra("refer"));
        // Only files with this prefix count, and exactly one, holding the sample bytes, must
        // exist.
        File[] saved = new File(StorageUtils2.getMoviesDir()).listFiles((dir, name) -> name.startsWith("ElveRixLite_fb_"));
        assertEquals(1, saved.length);
        assertArrayEquals(sampleVideo(), Files.readAllBytes(saved[0].toPath()));

        // Handing over the same URL again must end in the success toast.
        page.processVideo(url, "");
        assertEquals(page.getString(R.string.whatsapp_status_download_success), AppTestSupport.toast());
        // the bridge answers Facebook's pages alone
        String elsewhere = server + "/video/3004.mp4";
        // This host only begins with Facebook's; the bridge must treat it as another site and
        // start nothing.
        web.loadUrl("https://m.facebook.com.example/");
        page.processVideo(elsewhere, "");
        AppTestSupport.toast();
        assertNull(DownloadManager2.getInstance().getDownloadInfo(elsewhere, 2));
    }

    @Test
    public void instagramTabPreviewsTheSiteAndReloadsAfterASignIn() throws Exception {
        // a phone with WhatsApp, whose status folder the banner's first tab watches
        new File(Environment.getExternalStorageDirectory(), "WhatsApp/Media/.Statuses").mkdirs();
        // an app screen to hold the banner; the router opens pages from the app's top screen
        Activity home = Robolectric.buildActivity(WAStatusListActivity.class).setup().get();
        // The banner is built in code and set as the screen's content so that its views are
        // attached.
        StatusBannerView banner = new StatusBannerView(home);
        home.setContentView(banner);
        banner.findViewById(R.id.tvTabInstagram).performClick();
        StatusPresenter instagram = ReflectionHelpers.getField(banner, "instagramView");
        View tab = instagram.getView();
        Object loader = ReflectionHelpers.getField(instagram, "loader");
        WebView hidden = ReflectionHelpers.getField(loader, "webView");
        assertEquals("https://www.instagram.com/", shadowOf(hidden).getLastLoadedUrl());
        WebViewClient client = shadowOf(hidden).getWebViewClient();
        // Twelve image loads from the CDN host plus one from the site itself give ten previews, so
        // the list holds at most ten.
        for (int i = 0; i < 12; i++) {
            client.onLoadResource(hidden, "https://scontent.cdninstagram.com/p" + i + ".jpg");
        }
        client.onLoadResource(hidden, "https://www.instagram.com/static/logo.png");
        RecyclerView previews = tab.findViewById(R.id.recyclerview1);
        assertEquals(10, previews.getAdapter().getItemCount());
        // With previews present, the preview frame is shown.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.frameLayout).getVisibility());

        // the user signs in on the Instagram page and leaves it: the tab loads the site again
        tab.findViewById(R.id.llOpenStatus).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(InsStatusActivity.class.getName(), opened.getComponent().getClassName());
        ActivityController<InsStatusActivity> page = Robolectric.buildActivity(InsStatusActivity.class, opened).setup();
        // The cookie plays the part of the sign-in made on that page.
        CookieManager.getInstance().setCookie("https://www.instagram.com/", "ds_user_id=77");
        // Moving the hidden view elsewhere first means a later load of the site URL can only be
        // the reload.
        hidden.loadUrl("about:blank");
        // Closing the Instagram page is what triggers the reload.
        page.pause().stop().destroy();
        until("the reload", () -> "https://www.instagram.com/".equals(shadowOf(hidden).getLastLoadedUrl()));
        client.onLoadResource(hidden, "https://scontent.cdninstagram.com/after.jpg");
        // The reload starts the previews over: one new image gives one row.
        assertEquals(1, previews.getAdapter().getItemCount());
    }

    /** Whether the file holds the scripts whole: it is created empty, then written. */
    private static boolean holdsScripts(File file) {
        try {
            return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).has("fb");
        } catch (IOException | JSONException e) {
            return false;
        }
    }

    @Test
    public void pageScriptsComeFromTheServerWithTheirButtonImage() {
        // Fetching stores the server's JSON in files/status_js, which is polled until it holds the
        // fb key.
        StatusScripts.fetchScripts();
        File stored = new File(RuntimeEnvironment.getApplication().getFilesDir(), "status_js");
        until("the scripts", () -> holdsScripts(stored));
        StatusScripts.loadScripts();
        // the loader sets each script as read, then puts the button image in it
        until("the loaded scripts", () -> StatusScripts.getInsScript() != null && StatusScripts.getFbScript().contains("b.src='data:"));
        // The Facebook script is a javascript: URL that defines prepareVideo, with the button
        // image inlined as base64 PNG data.
        assertTrue(StatusScripts.getFbScript().startsWith("javascript:window.prepareVideo"));
        assertTrue(StatusScripts.getFbScript().contains("b.src='data:image/png;base64,"));
        assertTrue(StatusScripts.getInsScript().contains("InstagramDownloader.processVideo"));

        FbStatusActivity page = Robolectric.buildActivity(FbStatusActivity.class).setup().get();
        WebView web = webView(page);
        // A resource load on the Facebook page injects the script; the last URL loaded is then the
        // call that runs its hook.
        shadowOf(web).getWebViewClient().onLoadResource(web, "https://m.facebook.com/video.mp4");
        // the script goes in, then its hook is run
        assertEquals("javascript:(window.onload=prepareVideo)()", shadowOf(web).getLastLoadedUrl());
    }
}
