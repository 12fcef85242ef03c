package com.uc.base.push;

import static com.uc.base.LooperWait.until;
import static com.uc.base.push.PushTestSupport.shownTitles;

import android.content.Intent;

import com.uc.vmlite.common.AppConfig;

import org.junit.ClassRule;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** The push service, woken as the alarm wakes it, polling the stand-in server for what is new. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceTest {

    @ClassRule
    public static final TestRule SERVER = PushTestSupport.standInServer();

    @Rule
    public final TestRule cache = PushTestSupport.emptyCache();

    /** What another user's app sends when it likes a video. */
    private static void likeAs(String uid, String videoId) throws Exception {
        HttpURLConnection like = (HttpURLConnection) new URL(System.getProperty("vmlite.server")
                + "/v1/ugc_like_video").openConnection();
        like.setDoOutput(true);
        try (OutputStream out = like.getOutputStream()) {
            out.write(("uid=" + uid + "&ticket=ticket-" + uid + "&id=" + videoId).getBytes(StandardCharsets.UTF_8));
        }
        if (like.getResponseCode() != 200) {
            throw new AssertionError("the like was refused: " + like.getResponseCode());
        }
    }

    @Test
    public void wakeUpPollsTheServerAndShowsTheNewNotice() throws Exception {
        AppConfig.setConfig("uid", "1002");
        AppConfig.setConfig("ticket", "ticket-1002");
        likeAs("1003", "3002");

        Intent wake = new Intent().putExtra("source", "alarm");
        Robolectric.buildService(PushService.class, wake).create().startCommand(0, 1);

        until("the like notice", () -> shownTitles().contains("Meera Das likes your video"));
    }
}
