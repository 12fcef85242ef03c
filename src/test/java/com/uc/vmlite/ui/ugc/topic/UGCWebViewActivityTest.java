/*
 * Robolectric tests of UGCWebViewActivity against the shadow WebView, which records loaded
 * addresses and history without fetching anything. The page is launched through
 * NavigationUtils.openUgcWebView, given a new address through onNewIntent, and closed at creation
 * when no address comes with it. The back button walks the WebView's history before finishing the
 * activity.
 */
package com.uc.vmlite.ui.ugc.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.uc.vmlite.R;
import com.uc.vmlite.manager.NavigationUtils;
import com.uc.vmlite.widgets.header.HeaderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A web page in the app: its title on top, a share button when asked for, back through its history. */
@RunWith(RobolectricTestRunner.class)
public class UGCWebViewActivityTest {
    /**
     * Only compared with what the shadow WebView records as loaded; no request is made.
     */
    private static final String PAGE = "http://127.0.0.1:9/page/601";

    @Test
    public void aPageShowsWithItsTitleAndBackWalksItsHistoryBeforeLeaving() {
        Activity notices = Robolectric.buildActivity(Activity.class).setup().get();
        // The arguments are the address, an id, the title and a share flag; true makes the header
        // show the share button.
        NavigationUtils.openUgcWebView(notices, PAGE, "601", "Dance week", true, "notice");
        Intent intent = shadowOf(notices).getNextStartedActivity();
        UGCWebViewActivity page = Robolectric.buildActivity(UGCWebViewActivity.class, intent).setup().get();

        HeaderView header = page.findViewById(R.id.title_bar);
        assertEquals("Dance week", header.getTitleTextView().getText().toString());
        assertTrue(header.findViewById(R.id.header_share_img).isShown());
        WebView web = page.findViewById(R.id.wb_fb);
        assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());

        // A link on the page led on.
        shadowOf(web).pushEntryToHistory(PAGE);
        shadowOf(web).pushEntryToHistory(PAGE + "/rules");
        // The first back goes back once in the WebView and the activity stays open; the second
        // finds no earlier page and finishes.
        page.onBackPressed();
        assertFalse(page.isFinishing());
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aPageOpenedAgainWithAnotherAddressLoadsIt() {
        ActivityController<UGCWebViewActivity> page = Robolectric.buildActivity(UGCWebViewActivity.class,
                new Intent().putExtra("web_url", PAGE)).setup();
        // A new intent that carries another web_url loads that address into the same WebView.
        page.newIntent(new Intent().putExtra("web_url", PAGE + "/rules"));
        assertEquals(PAGE + "/rules", shadowOf((WebView) page.get().findViewById(R.id.wb_fb)).getLastLoadedUrl());
    }

    @Test
    public void aPageWithoutAddressCloses() {
        Intent intent = new Intent().putExtra("web_title", "Nothing");
        // With a title but no web_url extra, the activity is already finishing right after setup.
        assertTrue(Robolectric.buildActivity(UGCWebViewActivity.class, intent).setup().get().isFinishing());
    }
}
