/*
 * Checks that SimpleFeedPool hands out its items in the order they were added. With a threshold of
 * 3, it asks its data source for more once fewer than three items remain, and reports each outcome
 * to its listeners.
 */
package com.uc.elverix.api.pool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.uc.vmlite.ui.ugc.UGCVideo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SimpleFeedPoolTest {
    /**
     * What the data source returns on its next request; the test changes it between takes.
     */
    private int answer = 1;
    /**
     * Requests and listener events, in the order they happened.
     */
    private final List<String> heard = new ArrayList<>();

    private static UGCVideo video(String id) {
        UGCVideo video = new UGCVideo();
        video.setId(id);
        return video;
    }

    private String next(SimpleFeedPool<UGCVideo> pool) {
        UGCVideo video = pool.next();
        // Runs the requests and listener calls that next posted to the main looper, so heard is up
        // to date when it is checked.
        shadowOf(Looper.getMainLooper()).idle();
        return video == null ? null : video.getVideoID();
    }

    @Test
    public void poolHandsOutItemsInOrderAndAsksItsSourceWhenLow() {
        SimpleFeedPool<UGCVideo> pool = new SimpleFeedPool.Builder().setPoolName("test").setThreshold(3)
                .setDataSource(() -> {
                    heard.add("request");
                    return answer;
                }).build(UGCVideo.class);
        pool.addListener(new FeedPoolListener() {
            @Override
            public void onItemsAdded(int count) {
                heard.add("added " + count);
            }

            @Override
            public void onError(Exception err) {
                heard.add(err.getClass().getSimpleName());
            }
        });

        pool.addData(Arrays.asList(video("a"), video("b"), video("c"), video("d")));
        assertEquals("a", next(pool));
        // After a, three items are left, which is not below the threshold of 3, so no request is
        // made.
        assertEquals("three left, none asked for", "[added 4]", heard.toString());
        assertEquals("b", next(pool));
        answer = 2;
        assertEquals("c", next(pool));
        answer = 4;
        assertEquals("d", next(pool));
        assertNull(next(pool));
        // After b, two are left, so a request is made; the one answered with 1 is followed by no
        // event. The request answered with 2 is followed by a NoDataException, and those answered
        // with 4 by a LoadLimitException. The empty pool still asks once more on the last take.
        assertEquals("[added 4, request, request, NoDataException, request, LoadLimitException, request,"
                + " LoadLimitException]", heard.toString());
    }
}
