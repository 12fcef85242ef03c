/*
 * Saves lists through FeedCacheManager and reads them back through its asynchronous loadCache. A
 * helper turns the callback into a plain return value. The tests check a round trip that includes
 * a nested object, and cases that load as null: the key Other, an age limit of -1, an entry after
 * removeCache, and an empty list.
 */
package com.uc.vmlite.db.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.uc.base.LooperWait;
import com.uc.vmlite.core.ugc.SongInfo;
import com.uc.vmlite.ui.ugc.UGCVideo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The home feed is kept on disk between starts, for a week at most. */
@RunWith(RobolectricTestRunner.class)
public class FeedCacheManagerTest {
    /**
     * A week in milliseconds: 7 × 24 × 3600 × 1000 = 604,800,000.
     */
    private static final long WEEK = 7L * 24 * 3600 * 1000;

    /**
     * The callback stores the list and sets a flag, and LooperWait.until waits on that flag, so
     * the result is ready when this returns; null means nothing usable was cached.
     */
    private static List<?> load(String key, long validTime) {
        final AtomicReference<List<?>> result = new AtomicReference<>();
        // A one-element array lets the anonymous callback set the flag.
        final boolean[] done = {false};
        FeedCacheManager.getInstance().loadCache(key, validTime, new FeedCacheManager.LoadCallback<Object>() {
            @Override
            public void onResult(List<Object> list) {
                result.set(list);
                done[0] = true;
            }
        });
        LooperWait.until("the feed cache", () -> done[0]);
        return result.get();
    }

    @Test
    public void savedFeedComesBackUntilItExpiresOrIsRemoved() {
        UGCVideo video = new UGCVideo();
        video.setId("v1");
        video.ugcDetail = new SongInfo();
        video.ugcDetail.title = "song";
        List<UGCVideo> feed = new ArrayList<>(Collections.singletonList(video));
        FeedCacheManager.getInstance().saveObject("UGCVideoFeed", feed);
        FeedCacheManager.getInstance().saveObject("Other", feed);

        List<?> loaded = load("UGCVideoFeed", WEEK);
        // The nested song title coming back shows that the whole object is stored, not just its
        // id.
        assertEquals("v1", ((UGCVideo) loaded.get(0)).getId());
        assertEquals("song", ((UGCVideo) loaded.get(0)).ugcDetail.title);
        assertNull("another key is never read back", load("Other", WEEK));
        // A valid time of -1 makes the saved entry count as too old.
        assertNull("too old", load("UGCVideoFeed", -1));

        FeedCacheManager.getInstance().removeCache("UGCVideoFeed");
        assertNull(load("UGCVideoFeed", WEEK));
    }

    @Test
    public void anEmptyListLoadsAsNothing() {
        // An empty list saved under a third key loads as null, the same as a missing entry.
        FeedCacheManager.getInstance().saveObject("UGCVideoFollow", new ArrayList<UGCVideo>());
        assertNull(load("UGCVideoFollow", WEEK));
    }
}
