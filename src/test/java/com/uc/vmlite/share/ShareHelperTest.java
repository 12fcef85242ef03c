/*
 * Tests the share sheet that a web page opens through the JS bridge, and sharing a saved video as
 * a file. webShare sends the "ugc_share" command and returns the latest dialog. shown lists which
 * channel buttons are visible. The tests install other apps step by step and check which channels
 * appear and the text each share carries, including the link's la and ref parameters. They also
 * check whether a short link or the long share URL is sent, depending on whether the link server
 * is up.
 */
package com.uc.vmlite.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.jsapi.JsCommandHandler;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.utils.StorageUtils2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** A web page's share button, and a saved video sent on as a file. */
@RunWith(RobolectricTestRunner.class)
public class ShareHelperTest extends ShareTestSupport {

    /**
     * The channel buttons in the order the sheet lays them out. shown keeps this order.
     */
    private static final int[] CHANNELS = {R.id.shareFacebook, R.id.shareWhatsapp, R.id.shareLine, R.id.shareTwitter, R.id.shareMore};

    /** The page asks for the share sheet through the JS bridge, as the app's web pages do. */
    private static Dialog webShare(Activity web, String href, List<String> answers) {
        // The per-app texts are chosen so that each assertion can tell which one the app picked.
        String args = "{\"href\":\"" + href + "\",\"fbdescr\":\"Seen on Facebook:\",\"twitterdescr\":\"Seen on Twitter:\",\"othersdescr\":\"Look:\"}";
        // Each answer the handler sends back to the page is added to the given list, in order.
        new JsCommandHandler().handleCommand(web, "ugc_share", args, answers::add);
        return ShadowDialog.getLatestDialog();
    }

    private static List<Integer> shown(Dialog sheet) {
        List<Integer> ids = new ArrayList<>();
        for (int id : CHANNELS) {
            if (sheet.findViewById(id).getVisibility() == View.VISIBLE) {
                ids.add(id);
            }
        }
        return ids;
    }

    @Test
    public void webPageSharesItsLinkWithTheTextMeantForEachApp() {
        String href = System.getProperty("vmlite.server") + "/page/hashtag-201";
        // The shared link is the page's href with the app's language added as la.
        String link = href + "?la=" + AppConfig.getConfig("language");
        Activity web = page();
        List<String> answers = new ArrayList<>();
        Dialog sheet = webShare(web, href, answers);
        // With no other app installed, only the More channel shows.
        assertEquals(List.of(R.id.shareMore), shown(sheet));

        sheet.findViewById(R.id.shareMore).performClick();
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // More opens the system chooser. The text sits on the intent wrapped inside it as
        // EXTRA_INTENT.
        assertEquals("Look: " + link, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
        assertFalse(sheet.isShowing());
        // The page is told the share went to "system".
        assertEquals(List.of("{\"status\":1,\"data\":\"system\"}"), answers);

        install("com.twitter.android");
        install("com.facebook.katana");
        sheet = webShare(web, href, answers);
        // Installing Twitter and Facebook makes their buttons show, ahead of More.
        assertEquals(List.of(R.id.shareFacebook, R.id.shareTwitter, R.id.shareMore), shown(sheet));
        sheet.findViewById(R.id.shareTwitter).performClick();
        Intent send = started();
        assertEquals("com.twitter.android", send.getPackage());
        // The link already has a query, so the channel's ref is added with "&". The Twitter text
        // comes first.
        assertEquals("Seen on Twitter: " + link + "&ref=twi", send.getStringExtra(Intent.EXTRA_TEXT));
        // This is the second answer of the test, the one from the Twitter share.
        assertEquals("{\"status\":1,\"data\":\"Twitter\"}", answers.get(1));

        // in Indonesian, Line takes Facebook's place
        install("jp.naver.line.android");
        String language = AppConfig.getConfig("uc_lang");
        // The language is changed in the shared config, so the finally block restores it whatever
        // the assertion does.
        AppConfig.setConfig("uc_lang", "indonesian");
        try {
            assertEquals(List.of(R.id.shareLine, R.id.shareTwitter, R.id.shareMore), shown(webShare(web, href, answers)));
        } finally {
            AppConfig.setConfig("uc_lang", language);
        }
    }

    @Test
    public void savedVideoGoesToWhatsAppAsAFileWithItsShortLink() throws Exception {
        install("com.whatsapp");
        UGCVideo video = video("3001");
        // as My Downloads hands it on
        ShareHelper.share(page(), new File(StorageUtils2.getMoviesDir(), "ElveRixLite_3001.mp4").getPath(), video, "download_manager");
        Intent send = started();
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("*/*", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The video file goes out as a content URI, not as a file path.
        assertEquals("content", stream.getScheme());
        assertTrue(stream.getPath().endsWith("/Movies/ElveRixLite_3001.mp4"));
        String[] lines = send.getStringExtra(Intent.EXTRA_TEXT).split("\n");
        assertEquals("Watch this video on VMLite:", lines[0]);
        // The second line is a short link. The server's redirect for it carries the WhatsApp ref
        // and share type 2.
        assertTrue(target(lines[1]).endsWith("&ref=wa&sharetype=2"));
    }

    @Test
    public void withoutTheLinkServerTheLongLinkIsShared() throws Exception {
        install("com.whatsapp");
        UGCVideo video = video("3007");
        StandInServer.stop();
        try {
            ShareHelper.share(page(), new File(StorageUtils2.getMoviesDir(), "ElveRixLite_3007.mp4").getPath(), video, "download_manager");
            Intent send = started();
            // The long link is the video's share URL plus language, ref and share type, in that
            // order.
            assertEquals(video.getShareUrl() + "?la=" + AppConfig.getConfig("language") + "&ref=wa&sharetype=2",
                    send.getStringExtra(Intent.EXTRA_TEXT).split("\n")[1]);
        } finally {
            // The server restarts on the port from the vmlite.server property, so later tests find
            // it at the same address.
            StandInServer.start(Uri.parse(System.getProperty("vmlite.server")).getPort());
        }
    }
}
