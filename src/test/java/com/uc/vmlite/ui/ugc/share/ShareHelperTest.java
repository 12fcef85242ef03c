/*
 * Exercises the video share flow. shareVideo checks the network and opens a share sheet whose
 * items are read and picked through ShareTestSupport helpers, while shareToWhatsApp and
 * shareToFacebook send straight to one app. Each path is checked through the last started intent:
 * its action, its target package and its text, whose second line is a link compared through target
 * with the full share URL carrying la, ref and sharetype. Share counts are read from the server
 * before and after. The Messenger test clears the ShareManager singleton to check that the last
 * app used is remembered.
 */
package com.uc.vmlite.ui.ugc.share;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.uc.base.LooperWait;
import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.download.DownloadTestSupport;
import com.uc.vmlite.share.ShareManager;
import com.uc.vmlite.share.ShareTestSupport;
import com.uc.vmlite.ui.ugc.UGCVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/** Sharing a video from its page or a feed card: the share sheet, the short link, the apps it goes to. */
@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest extends ShareTestSupport {

    /**
     * Asserts that shareVideo accepted the request, then waits until a dialog exists and is
     * showing, since the sheet may appear after the call returns.
     */
    private static Dialog sheet(Activity page, UGCVideo video) {
        assertTrue(ShareHelper.shareVideo(page, video, "home", "trending", null));
        LooperWait.until("the share sheet", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    private static String sent(Intent intent) {
        // The shared message travels as EXTRA_TEXT; callers split it on newlines.
        return intent.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void copyLinkPutsAShortLinkToTheVideoOnTheClipboard() throws Exception {
        UGCVideo video = video("3001");
        // Read before the sheet opens, so the last check can show that the count did not change.
        int shared = shares("3001");
        // on the video's own page WhatsApp has its own button, so the sheet leaves it out
        install("com.whatsapp");
        Dialog sheet = sheet(page(), video);
        // Five items, and no WhatsApp entry even though the app is installed.
        assertEquals(Arrays.asList("Facebook", "Copy Link", "More", "Dislike", "Report"), items(sheet));

        pick(sheet, "Copy Link");
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        LooperWait.until("the link", clipboard::hasPrimaryClip);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        // For example, with language en the expected address is the share URL followed by
        // ?la=en&ref=copy&sharetype=1; ref differs per path: copy, sys, wa, fb, msg.
        assertEquals(video.getShareUrl() + "?la=" + AppConfig.getConfig("language") + "&ref=copy&sharetype=1", target(link));
        assertEquals("Link copied", toast());
        // Picking an item also closes the sheet.
        assertFalse(sheet.isShowing());
        // a copied link is no share yet
        assertEquals(shared, shares("3001"));
    }

    @Test
    public void moreSendsTheTextThroughTheSystemChooserAndCountsTheShare() throws Exception {
        UGCVideo video = video("3002");
        int shared = shares("3002");
        pick(sheet(page(), video), "More");

        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real send intent in EXTRA_INTENT; its text is a heading line, then
        // the link, then the video title.
        String[] lines = sent(chooser.getParcelableExtra(Intent.EXTRA_INTENT)).split("\n");
        assertEquals("Watch this video on VMLite:", lines[0]);
        assertEquals(video.getShareUrl() + "?la=" + AppConfig.getConfig("language") + "&ref=sys&sharetype=1", target(lines[1]));
        assertEquals("Masala dosa in ten minutes", lines[2]);
        // Unlike Copy Link, More counts as a share and raises the server count by one.
        LooperWait.until("the share count", () -> shares("3002") == shared + 1);

        // the chooser tells which app the user picked; both the app's receivers hear it, one logs it
        List<List<String>> stats = stats();
        // The chooser carries an IntentSender; firing it with EXTRA_CHOSEN_COMPONENT acts as the
        // system reporting which app the user picked.
        IntentSender picked = chooser.getParcelableExtra(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER);
        picked.sendIntent(RuntimeEnvironment.getApplication(), 0, new Intent()
                .putExtra(Intent.EXTRA_CHOSEN_COMPONENT, new ComponentName("com.whatsapp", "com.whatsapp.ShareActivity")), null, null);
        LooperWait.until("the pick", () -> stats.stream().anyMatch(e -> e.get(0).equals("share_more_click_item")));
        // One more second on the main looper gives the second receiver time to log as well, so the
        // count of one checked below means something.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        List<List<String>> picks = stats.stream().filter(e -> e.get(0).equals("share_more_click_item")).collect(Collectors.toList());
        assertEquals(1, picks.size());
        assertTrue(picks.get(0).contains("com.whatsapp"));
    }

    @Test
    public void sheetNeedsANetwork() {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        UGCVideo video = video("3001");
        // A null active network means offline: shareVideo returns false, shows the error toast and
        // opens no dialog.
        shadowOf(network).setActiveNetworkInfo(null);
        assertFalse(ShareHelper.shareVideo(page(), video, "home", "trending", null));
        assertEquals("Network error, please try again", toast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void whatsAppButtonSendsTheLinkToWhatsAppOnly() throws Exception {
        UGCVideo video = video("3001");
        Activity feed = page();
        ShareHelper.shareToWhatsApp(feed, video, "home", "trending", "play_right", null);
        // WhatsApp is not installed yet, so the call only shows a toast; the wait polls because
        // the toast may come later.
        LooperWait.until("the refusal", () -> "Sorry, you have not installed this App".equals(toast()));

        install("com.whatsapp");
        ShareHelper.shareToWhatsApp(feed, video, "home", "trending", "play_right", null);
        Intent send = started();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        String[] lines = sent(send).split("\n");
        // The second text line holds the link, tagged ref=wa.
        assertTrue(target(lines[1]).endsWith("&ref=wa&sharetype=1"));
    }

    @Test
    public void facebookButtonUsesTheAppOrElseTheWebSharer() throws Exception {
        UGCVideo video = video("3002");
        Activity feed = page();
        // No Facebook app is installed yet, so the share opens the web sharer with ACTION_VIEW,
        // and its u parameter holds the whole message.
        ShareHelper.shareToFacebook(feed, video, "home", "trending", "play_right");
        Intent web = started();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        Uri sharer = web.getData();
        assertEquals("www.facebook.com", sharer.getHost());
        String shared = sharer.getQueryParameter("u").split("\n")[1];
        assertTrue(target(shared).endsWith("&ref=fb&sharetype=1"));

        install("com.facebook.katana");
        ShareHelper.shareToFacebook(feed, video, "home", "trending", "play_right");
        Intent app = started();
        assertEquals(Intent.ACTION_SEND, app.getAction());
        assertEquals("com.facebook.katana", app.getPackage());
        // The app receives the same link the web sharer got.
        assertEquals(shared, sent(app).split("\n")[1]);
    }

    @Test
    public void messengerTakesTheLinkOrTheVideoFileAndLeadsTheSheetFromThenOn() throws Exception {
        install("com.facebook.orca");
        UGCVideo video = video("3003");
        int shared = shares("3003");
        Activity detail = page();
        Dialog sheet = sheet(detail, video);
        // With Messenger installed, the sheet gives it its own item after Facebook.
        assertEquals(Arrays.asList("Facebook", "Messenger", "Copy Link", "More", "Dislike", "Report"), items(sheet));
        pick(sheet, "Messenger");
        // Messenger opens a second dialog that offers the link or the video file.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvShareByLink).performClick();
        Intent link = started();
        assertEquals("com.facebook.orca", link.getPackage());
        assertTrue(target(sent(link).split("\n")[1]).endsWith("&ref=msg&sharetype=1"));
        LooperWait.until("the share count", () -> shares("3003") == shared + 1);

        // the app picked last comes first, in a new process too
        ReflectionHelpers.setStaticField(ShareManager.class, "sInstance", null);
        sheet = sheet(detail, video);
        assertEquals(Arrays.asList("Messenger", "Facebook", "Copy Link", "More", "Dislike", "Report"), items(sheet));
        pick(sheet, "Messenger");
        ShadowDialog.getLatestDialog().findViewById(R.id.tvShareByFile).performClick();
        Intent file = started();
        assertEquals("com.facebook.orca", file.getPackage());
        // The file option sends a content URI as EXTRA_STREAM; reading it back must give the
        // sample video's bytes.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(file.getParcelableExtra(Intent.EXTRA_STREAM))) {
            assertArrayEquals(DownloadTestSupport.sampleVideo(), in.readAllBytes());
        }
        // fixed actions keep their place
        pick(sheet(detail, video), "More");
        // Consumes the chooser intent; picking More must not push Messenger out of first place.
        started();
        assertEquals("Messenger", items(sheet(detail, video)).get(0));
    }
}
