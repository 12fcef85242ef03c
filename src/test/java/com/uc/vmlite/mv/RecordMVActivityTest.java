/*
 * Robolectric tests of the MV template list screen, run against a local HTTP server whose base
 * address is published through the "vmlite.server" system property before any test and cleared
 * after all of them. Each test opens the list through openList, waits until the grid holds two
 * templates, then lays the grid out so its view holders exist. The tests cover three paths: the
 * "make" button starting the editor, which downloads and unpacks the template; a first tap on a
 * cover previewing and a second tap opening; and an unreachable server leaving the empty state on
 * screen.
 */
package com.uc.vmlite.mv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.base.image.CachePaths;
import com.uc.base.net.model.MVArguments;
import com.uc.vmlite.R;
import com.uc.vmlite.common.activity.ElveRixActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RecordMVActivityTest {
    /**
     * Base URL returned when the server starts, shared by every test in the class. It is compared
     * with template download URLs and written back to the property after the unreachable-server
     * test.
     */
    private static String server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StandInServer.start();
        // Tests build activities only after this is set, and failedFirstPageShowsTheEmptyState
        // changes this same property to send the list to a dead port.
        System.setProperty("vmlite.server", server);
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
        // Clearing it keeps later test classes in the same JVM from reaching a server that is no
        // longer running.
        System.clearProperty("vmlite.server");
    }

    /**
     * The list keeps its first page for the life of the process, so one that an earlier test got would
     * be shown instead of asking this test's server.
     */
    @Before
    public void forgetTheFirstPage() {
        // The field is reached by its name as a string, so a rename in RecordMVApi fails here only
        // when the test runs.
        ReflectionHelpers.setStaticField(RecordMVApi.class, "cachedResponse", null);
    }

    private static RecordMVActivity openList() {
        // setup() runs create, start, postCreate, resume and visible, so the delayed list request
        // is already scheduled when the looper is advanced below.
        RecordMVActivity activity = Robolectric.buildActivity(RecordMVActivity.class).setup().get();
        // the list is asked for 300 ms after the screen opens
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        return activity;
    }

    @Test
    public void templatesFromTheServerOpenTheirEditor() throws Exception {
        // Robolectric reports no free space unless told, and the download wants some
        ShadowStatFs.registerStats("/", 100_000, 100_000, 100_000);
        RecordMVActivity activity = openList();
        RecyclerView grid = activity.findViewById(R.id.recycleView);
        // Items 0 and 1 are read below, so the wait asks for at least two rather than for a
        // non-empty list.
        MvTestSupport.await("the MV list", () -> grid.getAdapter().getItemCount() >= 2);
        // The plain ints serve as MeasureSpecs whose mode bits are zero (UNSPECIFIED). The layout
        // call that follows gives the grid 720x1280 so it binds holders for positions 0 and 1,
        // which findViewHolderForAdapterPosition needs to return non-null.
        grid.measure(720, 1280);
        grid.layout(0, 0, 720, 1280);
        RecyclerView.ViewHolder first = grid.findViewHolderForAdapterPosition(0);
        assertEquals("Slideshow", ((TextView) first.itemView.findViewById(R.id.mv_name_tv)).getText().toString());
        View second = grid.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Postcard", ((TextView) second.findViewById(R.id.mv_name_tv)).getText().toString());

        // Tapping "make" on the first card must start an activity for result; the shadow records
        // it instead of launching it.
        first.itemView.findViewById(R.id.mv_start_make_tv).performClick();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4, started.requestCode);
        MVArguments template = started.intent.getParcelableExtra("template");
        assertEquals("401", template.id);
        // The server's template list must hand out download addresses under this same base, or the
        // editor below could not fetch the zip.
        assertEquals(server + "/mv/401.zip", template.downloadUrl);

        // the editor fetches the template and unpacks it where the list's later taps find it
        ElveRixActivity editor = Robolectric.buildActivity(ElveRixActivity.class, started.intent).setup().get();
        TextView count = editor.findViewById(R.id.picture_count);
        // The count text stays empty until the template has been fetched and read, so a non-empty
        // text marks the editor as ready.
        MvTestSupport.await("the template", () -> count.getText().length() > 0);
        assertEquals("Tap to replace the 2 photos", count.getText().toString());
        // The MD5 is appended to the cache path with no separator added, so getMvDir must already
        // end with one.
        File folder = new File(CachePaths.getMvDir() + template.MD5);
        assertTrue(new File(folder, "config.json").isFile());
        assertTrue(new File(folder, "pic2.png").isFile());
        assertTrue(!editor.isFinishing());

        // once the MV is posted the editor answers OK, and the list closes with it
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void tappedCoverPreviewsTheTemplateAndASecondTapOpensIt() {
        RecordMVActivity activity = openList();
        RecyclerView grid = activity.findViewById(R.id.recycleView);
        MvTestSupport.await("the MV list", () -> grid.getAdapter().getItemCount() >= 2);
        grid.measure(720, 1280);
        grid.layout(0, 0, 720, 1280);
        ImageView firstCover = grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mv_cover_iv);
        View item = grid.findViewHolderForAdapterPosition(1).itemView;
        ImageView cover = item.findViewById(R.id.mv_cover_iv);
        // Both covers must have images before previews can start, per the comment below.
        MvTestSupport.await("the covers", () -> firstCover.getDrawable() != null && cover.getDrawable() != null);
        // a second after the list fills, previews of the loaded covers start playing in turn
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        View preview = item.findViewById(R.id.mv_cover_frame_iv);

        // With its preview already playing, the first tap only shows the frame and hides the play
        // icon; the null check proves no editor was started yet.
        cover.performClick();
        MvTestSupport.await("the preview", () -> preview.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, item.findViewById(R.id.mv_play_iv).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // A second tap on the same cover opens the editor, here for the second item, template 402.
        cover.performClick();
        MVArguments template = shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra("template");
        assertEquals("402", template.id);
    }

    @Test
    public void failedFirstPageShowsTheEmptyState() throws Exception {
        // Port 0 makes the OS pick a free port; the socket closes when the block ends, so requests
        // to that port are expected to fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("vmlite.server", "http://127.0.0.1:" + closed.getLocalPort());
        }
        try {
            RecordMVActivity activity = openList();
            View root = activity.getWindow().getDecorView();
            MvTestSupport.await("the empty state", () -> MvTestSupport.shownText(root, "No videos yet") != null);
            assertNull(MvTestSupport.shownText(root, "Slideshow"));
        } finally {
            // Restored in finally so a failed assertion does not leave later tests in this class
            // pointed at the dead port.
            System.setProperty("vmlite.server", server);
        }
    }
}
