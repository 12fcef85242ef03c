package com.uc.vmlite.mediaplayer.preload;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.uc.base.LooperWait;
import com.uc.vmlite.ugc.feed.UgcVideoFeedLoader;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.videodetail.outimpl.ListDataSource;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * Preloading in the detail list, called as the detail page and its player call it: while a video
 * of the home feed plays, the next ones are fetched ahead from the stand-in server into the
 * player's cache.
 */
@RunWith(RobolectricTestRunner.class)
public class PreloadFacadeTest {
    private ListDataSource list;

    @BeforeClass
    public static void startServer() throws Exception {
        LooperWait.startServer();
    }

    @AfterClass
    public static void stopServer() {
        LooperWait.stopServer();
    }

    /**
     * The detail page opened at the first video of the home feed; an earlier test's detail page may
     * have left preloading switched off as it closed.
     */
    @Before
    public void openList() {
        PreloadFacade.setSceneSupport(true);
        PreloadFacade.onPlayExit();
        list = new ListDataSource("UGCVideoFeed", 0);
        list.onResume();
        new UgcVideoFeedLoader().loadPage(5);
        LooperWait.until("the feed", () -> list.getSize() > 5);
    }

    /** Leaves the page, and forgets the server's rule as a new process would. */
    @After
    public void leave() {
        list.onPause();
        PreloadFacade.onPlayExit();
        PreloadFacade.setSceneSupport(true);
        shadowOf(Looper.getMainLooper()).idle();
        ReflectionHelpers.setField(PreloadConfig.getInstance(), "rule", null);
    }

    private void play(int position) {
        PreloadFacade.setCurrentVid(list.getItem(position).getId());
        PreloadFacade.updatePlayingPosition(position - 1, position, list);
        PreloadFacade.enqueuePreload(list);
    }

    private boolean cached(int position) {
        return PreloadFacade.isCached(PlaybackUrlSelector.getPlayUrl(list.getItem(position)));
    }

    /** Lets every fetch that was started end, and the player hear of it. */
    private static void settle() {
        for (int round = 0; round < 2; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().startsWith("MediaPreload-")) {
                    try {
                        thread.join(30_000);
                    } catch (InterruptedException e) {
                        throw new AssertionError(e);
                    }
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void serverRule(String rule) throws Exception {
        PreloadConfig.getInstance().updateConfig(new JSONObject(rule));
    }

    @Test
    public void theNextVideosAreFetchedAheadOneAtATimeAndOnlyTheNextUntilThePlayingOneHasItsData() throws Exception {
        serverRule("{\"count\":3,\"global_size\":2,\"threshold\":3000}");
        play(0);
        LooperWait.until("the next video", () -> cached(1));
        settle();
        assertFalse("fetched before the playing video had its data", cached(2));

        PreloadFacade.onPlayDataReady(150 * 1024);
        LooperWait.until("three videos ahead", () -> cached(2) && cached(3));
        settle();
        assertFalse("fetched more than the rule's count", cached(4));
        assertFalse(cached(0));
    }

    @Test
    public void nothingIsFetchedAheadWithoutTheServersRuleNorOffTheDetailPage() throws Exception {
        // videos that the other test leaves alone, as the player's cache outlives a test
        play(4);
        PreloadFacade.onPlayDataReady(150 * 1024);
        settle();
        assertFalse("fetched without a rule", cached(5));

        serverRule("{\"count\":1,\"global_size\":2,\"threshold\":3000}");
        PreloadFacade.setSceneSupport(false);
        play(4);
        settle();
        assertFalse("fetched off the detail page", cached(5));

        PreloadFacade.setSceneSupport(true);
        play(4);
        LooperWait.until("the next video", () -> cached(5));
    }
}
