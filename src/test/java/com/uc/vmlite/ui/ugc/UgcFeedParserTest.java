/*
 * Feeds hand-built JSON answers to UgcFeedParser and compares the parsed video with expected text.
 * One test builds a status feed answer whose prefixes and media entries become urls; the other
 * turns epoch-second strings into relative-age labels through the app context.
 */
package com.uc.vmlite.ui.ugc;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.uc.vmlite.utils.AesCipher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules by which the feeds' server answers become the cards' videos. */
@RunWith(RobolectricTestRunner.class)
public class UgcFeedParserTest {

    @Test
    public void statusFeedBuildsUrlsFromItsPrefixes() throws Exception {
        // Seven, thirty-three and seven characters give the 47 the parser reads as an auth key, so
        // the expected key is gfedcba, then the middle 33 unchanged, then nmlkjih.
        String part = "abcdefg" + "012345678901234567890123456789012" + "hijklmn";
        JSONObject video = new JSONObject().put("type", "video").put("id", "98765432").put("url", "hd")
                .put("poster", "").put("up_poster", "a.png").put("like_flag", "1").put("width", 90).put("height", 160)
                .put("media_urls", new JSONArray().put("sd: " + part).put("hd: " + AesCipher.encrypt("http://cdn/hd.mp4")));
        JSONObject data = new JSONObject().put("upPostPrefix", "http://up/").put("sharePrefix", "http://s/v")
                .put("posterPrefix", "http://p/").put("vurlPrefix", "http://v/").put("feedVideoDatas", new JSONArray().put(video));
        String answer = new JSONObject().put("status", 1).put("newBody", 1).put("abtag", "ab1").put("reco_id", "r1").put("data", data).toString();

        // The answer nests the video under data.feedVideoDatas; the sd label and the poster both
        // land under 54/32, the last four digits of 98765432 split in two.
        UGCVideo parsed = UgcFeedParser.parseStatusFeed(answer, "UGCVideoStatus").data.getVideos().get(0);
        // the play url is the media entry named by "url"
        assertEquals("http://cdn/hd.mp4", parsed.getUrl());
        // a 47 character part is the auth key, its first and last seven characters turned round
        assertEquals("http://v/54/32/mp4_sd/98765432.mp4?auth_key=gfedcba012345678901234567890123456789012nmlkjih",
                parsed.getLabels().get(0).getLabelValue());
        assertEquals("mp4_hd", parsed.getLabels().get(1).getLabelKey());
        // with no poster of its own, the poster lies under the id's last four digits
        assertEquals("http://p/54/32/98765432.jpg?", parsed.getPoster());
        assertEquals("http://up/a.png", parsed.getUploaderPoster());
        assertEquals(true, parsed.getShareUrl().startsWith("http://s/v?id=98765432&appver="));
        assertEquals(true, parsed.isLikedStatus());
    }

    @Test
    public void uploadTimesReadAsHowLongAgo() {
        Context context = RuntimeEnvironment.getApplication();
        // Times are seconds since the epoch, as strings, each an offset back from now.
        long now = System.currentTimeMillis() / 1000;
        String[] expected = {"Just now", "2 min ago", "1 h ago", "1 day ago", "6 days ago", "1 week ago", "2 weeks ago", "", ""};
        String[] times = {String.valueOf(now - 30), String.valueOf(now - 150), String.valueOf(now - 3600),
                String.valueOf(now - 86400), String.valueOf(now - 6 * 86400), String.valueOf(now - 13 * 86400),
                String.valueOf(now - 20 * 86400), "null", "soon"};
        // The cases step across each unit: 150 s reads as 2 min, 13 days as 1 week and 20 days as
        // 2 weeks, while text that is no number reads as empty; times[i] names the failing case.
        for (int i = 0; i < times.length; i++) {
            assertEquals(times[i], expected[i], UgcFeedParser.formatRelativeTime(context, times[i]));
        }
    }
}
