/*
 * Opens the hashtag activity with the extras that the search page's trending tags send, then
 * checks the title, the video cards the grid binds, and that a tap on a card starts the video
 * detail activity with refer UGCStatusHashTag. Back must then finish the page.
 */
package com.uc.vmlite.ui.hashtag;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.ui.search.SearchTestSupport;
import com.uc.vmlite.ui.ugc.videodetail.VideoDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/** A hashtag's page: its name on top, its videos in a grid, a tap opens one. */
@RunWith(RobolectricTestRunner.class)
public class HashTagActivityTest extends SearchTestSupport {
    @Test
    public void aHashtagShowsItsVideosAndATapPlaysOne() {
        // As the search page's trending tags open it (SearchActivityTest).
        Intent intent = new Intent().putExtra("id", "dance").putExtra("title", "dance")
                .putExtra("refer", "search_trending_hashtag").putExtra("request_from", "search_trending");
        HashTagActivity page = Robolectric.buildActivity(HashTagActivity.class, intent).setup().get();

        assertEquals("dance", ((TextView) page.findViewById(R.id.title_tv)).getText().toString());
        RecyclerView grid = page.findViewById(R.id.rv_ugc_videos);
        // Rows whose view holder is not a VideoViewHolder map to null, so any header or footer of
        // the grid gives no card.
        List<HashTagAdapter.VideoViewHolder> cards = rows("the videos", grid, 3, row -> grid.getChildViewHolder(row)
                instanceof HashTagAdapter.VideoViewHolder ? (HashTagAdapter.VideoViewHolder) grid.getChildViewHolder(row) : null);
        // The TreeSet sorts the ids, so the check does not depend on the order the grid lays out
        // its cards: ids bound as 3010, 3001, 3006 still print as [3001, 3006, 3010].
        Set<String> shown = new TreeSet<>();
        cards.forEach(card -> shown.add(card.getVideo().getId()));
        assertEquals("[3001, 3006, 3010]", shown.toString());

        cards.get(0).itemView.performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("UGCStatusHashTag", detail.getStringExtra("refer"));

        page.onBackPressed();
        assertTrue(page.isFinishing());
    }
}
