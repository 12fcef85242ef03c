package com.uc.vmlite.ui.ugc.discover;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.uc.vmlite.R;
import com.uc.vmlite.ui.search.SearchTestSupport;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.utils.ImageLoaderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import standin.server.StandInServer;

/** The join tile shows its video's poster, under the dark overlay, once the poster has loaded. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DiscoverJoinItemTest extends SearchTestSupport {
    @Test
    public void theLoadedPosterShowsThroughTheOverlay() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DiscoverJoinItem tile = new DiscoverJoinItem(host, 90, 160);
        FrameLayout root = new FrameLayout(host);
        root.addView(tile);
        host.setContentView(root);
        UGCVideo video = new UGCVideo();
        video.setId("3001");
        // A poster that no other test loads: a tile bound to a cached one hides its mask at once.
        video.setPoster(StandInServer.url() + "/media/poster.png?tile=join");
        video.setPosterWidth(90);
        video.setPosterHeight(160);
        tile.bindVideo(video, 0, null, ImageLoaderManager.createFadeOptions(0));

        ImageView cover = tile.findViewById(R.id.iv_video_cover);
        // Above the word "Join" in the middle.
        assertTrue(posterShows(tile, cover, 0.25f));
    }
}
