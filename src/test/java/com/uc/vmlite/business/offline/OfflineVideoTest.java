/*
 * Tests OfflineVideoManager and OfflineVideoActivity against the offline_videos folder in the
 * app's external cache. Each test starts on a new manager, put into its static instance field by
 * reflection. The first test sets a Wi-Fi network, starts a sync and waits for ten .mp4 files. The
 * second writes two files itself and moves the last download time in preferences back two days,
 * then four, to see the files kept and then deleted.
 */
package com.uc.vmlite.business.offline;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.uc.base.LooperWait;
import com.uc.elverix.api.feed.LoadMoreAdapter;
import com.uc.vmlite.R;
import com.uc.vmlite.download.DownloadTestSupport;
import com.uc.vmlite.image.ImageLoaderInitializer;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.utils.NetworkUtils;
import com.uc.vmlite.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** Offline videos: fetched on Wi-Fi while the app runs, shown on their own page, dropped after three days. */
@RunWith(RobolectricTestRunner.class)
public class OfflineVideoTest extends DownloadTestSupport {
    private File folder;

    @Before
    public void freshManager() {
        ReflectionHelpers.setStaticField(OfflineVideoManager.class, "instance", ReflectionHelpers.callConstructor(OfflineVideoManager.class));
        folder = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "offline_videos");
    }

    private static List<UGCVideo> loaded() {
        AtomicReference<List<UGCVideo>> videos = new AtomicReference<>();
        // Kept apart from the list, since the callback may hand back null, as it does once the
        // videos have expired.
        boolean[] answered = {false};
        OfflineVideoManager.getInstance().loadVideos(list -> {
            videos.set(list);
            answered[0] = true;
        });
        // loadVideos answers later through its callback, so this waits for it.
        LooperWait.until("the offline videos", () -> answered[0]);
        return videos.get();
    }

    @Test
    public void serversOfflineVideosAreSavedOnWifi() throws Exception {
        ConnectivityManager network = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Clearing NetworkUtils' cached state makes it read the Wi-Fi network just set, not an
        // earlier one.
        ReflectionHelpers.setStaticField(NetworkUtils.class, "cache", null);
        ReflectionHelpers.setStaticField(NetworkUtils.class, "fetching", false);
        // Waits for the fresh network info to be cached.
        LooperWait.until("the network state", () -> NetworkUtils.getCachedNetworkInfo() != null);

        // as the main screen starts it, after the image loader
        ImageLoaderInitializer.initialize(RuntimeEnvironment.getApplication());
        // Starts the sync that downloads the server's offline videos into the folder.
        OfflineVideoManager.getInstance().restartSync();
        // Counts only .mp4 names, so other files in the folder are ignored; folder.list() is null
        // while the folder does not exist yet.
        LooperWait.until("ten offline videos", () -> folder.list() != null && folder.list((d, name) -> name.endsWith(".mp4")).length == 10);
        List<UGCVideo> videos = loaded();
        assertEquals(10, videos.size());
        for (UGCVideo video : videos) {
            // Loaded videos are marked local, and their url is the path of the saved file.
            assertEquals("local", video.source);
            assertArrayEquals(sampleVideo(), Files.readAllBytes(new File(video.getUrl()).toPath()));
        }
    }

    @Test
    public void cachedVideosShowUntilThreeDaysAfterTheLastDownload() throws Exception {
        folder.mkdirs();
        Files.write(new File(folder, "3001.mp4").toPath(), sampleVideo());
        Files.write(new File(folder, "3002.mp4").toPath(), sampleVideo());
        // 2 * 24 * 3600_000 ms puts the last download two days back, inside the three days.
        PrefUtils.commitLong("offline_last_time", System.currentTimeMillis() - 2 * 24 * 3600_000L);
        OfflineVideoActivity page = Robolectric.buildActivity(OfflineVideoActivity.class).setup().get();
        RecyclerView grid = page.findViewById(R.id.rv_video_list);
        LooperWait.until("the grid", () -> grid.getAdapter().getItemCount() > 0);
        // getDataCount gives the two videos, while getItemCount is only checked to be above zero.
        assertEquals(2, ((LoadMoreAdapter<?>) grid.getAdapter()).getDataCount());

        // Four days back is past three: loading now returns null and deletes the files.
        PrefUtils.commitLong("offline_last_time", System.currentTimeMillis() - 4 * 24 * 3600_000L);
        assertNull(loaded());
        assertFalse(new File(folder, "3001.mp4").exists());
        page = Robolectric.buildActivity(OfflineVideoActivity.class).setup().get();
        // A final copy of page, so the lambda below can use it, since page is assigned twice.
        OfflineVideoActivity second = page;
        LooperWait.until("the empty page", () -> second.findViewById(R.id.tv_message) != null);
        assertEquals(page.getString(R.string.no_offline_video), ((TextView) page.findViewById(R.id.tv_message)).getText().toString());
        // The empty message takes the grid's place.
        assertEquals(View.GONE, page.findViewById(R.id.rv_video_list).getVisibility());
    }
}
