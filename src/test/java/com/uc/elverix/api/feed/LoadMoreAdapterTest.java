/*
 * Builds a HashTagAdapter over a SimpleFeedPool with preloading off, then gives it a header and
 * two videos. It checks that the header holds position 0 and the videos follow in the pool's
 * order. It also checks that the row after them keeps its end view hidden until an upward drag
 * finds that the pool has no more.
 */
package com.uc.elverix.api.feed;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.uc.elverix.api.pool.SimpleFeedPool;
import com.uc.vmlite.R;
import com.uc.vmlite.ui.hashtag.HashTagAdapter;
import com.uc.vmlite.ui.ugc.UGCVideo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoadMoreAdapterTest {
    @Test
    public void rowsTakeThePoolsItemsBelowTheHeaderAndTheEndShowsWhenNoMoreCome() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The source always answers 2. In SimpleFeedPoolTest, a request answered with 2 is
        // followed by a NoDataException.
        SimpleFeedPool<UGCVideo> pool = new SimpleFeedPool.Builder().setPreloadEnabled(false)
                .setDataSource(() -> 2).build(UGCVideo.class);
        HashTagAdapter adapter = new HashTagAdapter(pool);
        View header = new View(activity);
        adapter.setHeaderView(header);
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        activity.setContentView(list);

        List<UGCVideo> videos = new ArrayList<>();
        for (String id : new String[] {"a", "b"}) {
            UGCVideo video = new UGCVideo();
            video.setId(id);
            videos.add(video);
        }
        pool.addData(videos);
        // Runs what addData posted to the main looper, so the rows are bound and laid out before
        // they are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(header, list.getLayoutManager().findViewByPosition(0));
        // getItems leaves the header out: its index 0 is the first video, while the list shows
        // that video at position 1.
        assertEquals("a", adapter.getItems().get(0).getValue().getVideoID());
        assertEquals("b", adapter.getItems().get(1).getValue().getVideoID());
        // With the header at 0 and the two videos at 1 and 2, position 3 is the row after the last
        // video, which holds the end view.
        View end = list.getLayoutManager().findViewByPosition(3).findViewById(R.id.view_end);
        assertEquals(View.GONE, end.getVisibility());

        // DOWN at y 300, MOVE and UP at y 150, all with one down time: a 150-pixel upward drag
        // that the list takes as a scroll toward its end.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 150, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 150, 0));
        // Lets the request the drag set off, and the pool's answer to it, run on the main looper
        // before the end view is checked again.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the pool has no more", View.VISIBLE, end.getVisibility());
    }
}
