/*
 * Launches EntranceActivity under Robolectric with each kind of intent it receives: deep links,
 * app links, launch extras, files and shares sent to other component names, notices and pushes.
 * Each test checks which activities start, in order, and the extras they carry. launch builds and
 * sets up the activity, runs the main looper, and collects the started intents through the shared
 * support class. awaitStart instead polls for starts that arrive only after the app talks to the
 * server. Some cases also open the home screen, while others open only their target, and a notice
 * can depend on sign-in state.
 */
package com.uc.vmlite.manager.intent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.uc.base.push.bean.CommonPushData;
import com.uc.base.push.bean.TrumpetPushData;
import com.uc.vmlite.manager.AppTestSupport;
import com.uc.vmlite.ui.EntranceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.stream.Collectors;

/** The launch intent as EntranceActivity hands it to the dispatcher, and what opens next. */
@RunWith(RobolectricTestRunner.class)
public class IntentDispatcherTest extends AppTestSupport {

    /** The started activity of this class, waiting for it while the app talks to the server. */
    private static Intent awaitStart(List<Intent> started, String shortClassName) {
        until(() -> {
            // Each poll adds what started() returns to the caller's list, so the search runs over
            // everything gathered so far, including what launch already returned.
            started.addAll(started());
            return started.stream().anyMatch(intent -> name(intent).equals(shortClassName));
        });
        // get() cannot fail here, because the wait above ends only once a matching intent is in
        // the list.
        return started.stream().filter(intent -> name(intent).equals(shortClassName)).findFirst().get();
    }

    private static Intent entrance() {
        return entrance(EntranceActivity.class.getName());
    }

    private static Intent entrance(String componentName) {
        Intent intent = new Intent();
        // The package comes from the running application, so the component name resolves inside
        // the app under test.
        intent.setClassName(RuntimeEnvironment.getApplication().getPackageName(), componentName);
        return intent;
    }

    /** Starts the entrance with the intent and returns what it started, in order. */
    private static List<Intent> launch(Intent intent) {
        Robolectric.buildActivity(EntranceActivity.class, intent).setup();
        // Idling the main looper runs work that EntranceActivity posted during setup, so the
        // starts it makes are collected too.
        shadowOf(Looper.getMainLooper()).idle();
        return started();
    }

    private static String name(Intent intent) {
        // Short class names are relative to the package, which is why the expected names start
        // with a dot.
        return intent.getComponent().getShortClassName();
    }

    private static String names(List<Intent> intents) {
        return intents.stream().map(IntentDispatcherTest::name).collect(Collectors.toList()).toString();
    }

    @Test
    public void deepLinkOpensItsPageInsteadOfHome() {
        List<Intent> started = launch(entrance()
                .setAction(Intent.ACTION_VIEW).setData(Uri.parse("tudoo://jump?type=personal&info=u7")));

        // The personal type with info u7 opens only the user page, with u7 as user_id and
        // private_jump as refer, and home is not started.
        assertEquals("[.ui.ugc.userinfo.UserInfoActivity]", names(started));
        assertEquals("u7", started.get(0).getStringExtra("user_id"));
        assertEquals("private_jump", started.get(0).getStringExtra("refer"));
    }

    @Test
    public void appLinkOpensThePageItLandsOn() {
        // The landing page is known only after the app hears from the server, so this waits for it
        // rather than reading launch's result directly.
        Intent topic = awaitStart(launch(entrance().setAction(Intent.ACTION_VIEW)
                .setData(Uri.parse("https://s.applink.example/hashtag_detail?id=201&action=share"))),
                ".ui.ugc.topic.TopicActivity");
        assertEquals("201", topic.getStringExtra("id"));
        assertEquals("applink", topic.getStringExtra("refer"));
    }

    @Test
    public void launchActionOpensTheVideoAndHome() {
        List<Intent> started = launch(entrance()
                .putExtra("launch_action", "go_to_ugc_video_detail").putExtra("video_id", "3001"));
        // Home is started at once, while the video page follows later and has to be awaited.
        assertEquals(".ui.MainActivity", name(started.get(0)));

        Intent detail = awaitStart(started, ".ui.ugc.videodetail.VideoDetailActivity");
        assertEquals("app_launch", detail.getStringExtra("refer"));
    }

    @Test
    public void videoFileOpenedWithTheAppPlaysItThenHomeOpens() {
        List<Intent> started = launch(entrance("com.uc.vmlite.file").setAction(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse("file:///sdcard/Movies/my%20clip.mp4"), "video/*"));

        assertEquals("[.mediaplayer.activity.PlayerActivity, .ui.MainActivity]", names(started));
        // The percent-encoded path arrives decoded, so my%20clip.mp4 becomes my clip.mp4, and its
        // last segment is the display name.
        assertEquals("/sdcard/Movies/my clip.mp4", started.get(0).getDataString());
        assertEquals("my clip.mp4", started.get(0).getStringExtra("displayName"));
    }

    @Test
    public void videoSharedToTheAppGoesToTheUploadPage() {
        List<Intent> started = launch(entrance("com.uc.vmlite.video_post").setAction(Intent.ACTION_SEND)
                .setDataAndType(Uri.parse("content://media/external/video/media/5"), "video/*"));

        assertEquals("[.business.localvideos.AlbumVideoUploadActivity, .ui.MainActivity]", names(started));
        assertEquals("content://media/external/video/media/5", started.get(0).getDataString());
    }

    @Test
    public void downloadNoticeOpensMyDownloadsOnly() {
        // Notice type 5 on the notice action opens the downloads page alone.
        assertEquals("[.ui.ugc.download.MyDownloadActivity]", names(launch(entrance()
                .setAction("com.uc.vmlite.notice.action.INVOKE").putExtra("notice_type", 5))));
    }

    @Test
    public void trumpetPushOpensItsTargetOnly() {
        TrumpetPushData push = new TrumpetPushData();
        push.setBizId("b1");
        // The payload's personal type and key u9 map as the deep link does, but refer becomes
        // push.
        push.loadPayload("{\"type\":\"personal\",\"key\":\"u9\"}");
        List<Intent> started = launch(entrance().setAction("com.uc.vmlite.push").putExtra("msg_content", push));

        assertEquals("[.ui.ugc.userinfo.UserInfoActivity]", names(started));
        assertEquals("u9", started.get(0).getStringExtra("user_id"));
        assertEquals("push", started.get(0).getStringExtra("refer"));
    }

    @Test
    public void followNoticeNeedsALogin() {
        CommonPushData notice = new CommonPushData();
        notice.setBizType(21);
        notice.setBizId("n1");
        Intent intent = entrance().setAction("com.uc.vmlite.notice").putExtra("notice_msg", notice);
        // Signed out, the follow notice falls back to home, and after signIn the same intent opens
        // the follow page.
        assertEquals("[.ui.MainActivity]", names(launch(intent)));

        signIn("u1");
        assertEquals("[.ui.ugc.follow.UGCMeFollowActivity]", names(launch(intent)));
    }
}
