/*
 * Exercises SearchActivity: typing shows hashtag suggestions, submitting through the keyboard's
 * search action fills a ViewPager with three result views, and back leads from the results to the
 * trending tags and then out. Before each test, the shared SearchHistory singleton is cleared and
 * a fresh activity is built, and its search box is kept in a field. The helpers search and tab,
 * the row matcher videoCard, and rows from the support class are combined with LooperWait.until to
 * wait for asynchronous loads instead of sleeping. One test stops StandInServer and always
 * restarts it on the port from the vmlite.server property, so the later tests find it running.
 */
package com.uc.vmlite.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.uc.base.LooperWait;
import com.uc.vmlite.R;
import com.uc.vmlite.ui.hashtag.HashTagActivity;
import com.uc.vmlite.ui.search.all.SearchAllView;
import com.uc.vmlite.ui.search.all.VideoItemHolder;
import com.uc.vmlite.ui.search.hashtag.SearchHashTagItem;
import com.uc.vmlite.ui.search.hashtag.SearchHashTagView;
import com.uc.vmlite.ui.search.video.SearchVideoView;
import com.uc.vmlite.ui.ugc.videodetail.VideoDetailActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import standin.server.StandInServer;

/** The search page: suggestions while typing, results in three tabs, trending tags and back. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends SearchTestSupport {
    private ActivityController<SearchActivity> controller;
    private SearchActivity page;
    private EditText input;

    @Before
    public void open() {
        // The history outlives activities, as the last test shows, so without this clear one
        // test's words would leak into the next.
        SearchHistory.getInstance().getHistory().clear();
        controller = Robolectric.buildActivity(SearchActivity.class).setup();
        page = controller.get();
        input = page.findViewById(R.id.etSearch);
    }

    @Test
    public void typingSuggestsHashtagsWithTheWordMarkedAndATapSearchesTheTag() {
        input.setText("dan");
        RecyclerView suggestions = page.findViewById(R.id.pullRefreshLayout).findViewById(R.id.rv_ugc_videos);
        // The mapper returns null for rows without a hashtag field, so only hashtag suggestions
        // are kept.
        View row = rows("suggestions", suggestions, 1, v -> v.findViewById(R.id.search_item_hashtag) == null ? null : v).get(0);
        TextView tag = row.findViewById(R.id.search_item_hashtag);
        assertEquals("dance", tag.getText().toString());
        // Spans are read over the whole five letters of "dance", and the first one ends at 3, the
        // length of the typed "dan", so only the typed prefix is marked.
        ForegroundColorSpan[] marked = ((Spanned) tag.getText()).getSpans(0, 5, ForegroundColorSpan.class);
        assertEquals(3, ((Spanned) tag.getText()).getSpanEnd(marked[0]));

        // Tapping a suggestion puts the tag in the box, hides the suggestions and shows the
        // results.
        row.performClick();
        assertEquals("dance", input.getText().toString());
        assertFalse(suggestions.isShown());
        assertTrue(page.findViewById(R.id.search_viewpager_content).isShown());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void searchShowsVideosWithTheirCoversAndMatchingHashtagsThatOpenTheirPages() {
        search("dance");
        View all = tab(SearchAllView.class);
        View card = rows("videos", all.findViewById(R.id.rv_ugc_videos), 1, SearchActivityTest::videoCard).get(0);
        // A submitted search is recorded in the history.
        assertEquals("[dance]", SearchHistory.getInstance().getHistory().toString());

        // The cover shows once loaded; the placeholder's mask no longer hides it.
        ImageView cover = card.findViewById(R.id.iv_thumbnail);
        assertTrue(posterShows(card, cover, 0.5f));

        card.performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), detail.getComponent().getClassName());

        RecyclerView header = all.findViewById(R.id.header_hashtag_list);
        TextView first = header.getChildAt(0).findViewById(R.id.search_header_item_hashtag);
        assertEquals("dance", first.getText().toString());
        ((ViewGroup) header.getChildAt(0)).getChildAt(0).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HashTagActivity.class.getName(), opened.getComponent().getClassName());
        // A header hashtag passes its name as "title", while a trending tag below passes it as
        // "id".
        assertEquals("dance", opened.getStringExtra("title"));
    }

    @Test
    public void moreHashtagsShowInTheirTabAndVideosInTheirs() {
        // Four hashtags hold a "c": the header shows three and a way to the rest.
        search("c");
        View all = tab(SearchAllView.class);
        RecyclerView header = all.findViewById(R.id.header_hashtag_list);
        // Four tags contain "c" but the header holds only three rows, and the rest are reached
        // through the more item.
        LooperWait.until("the hashtags", () -> header.getChildCount() == 3);
        View more = all.findViewById(R.id.search_all_item);
        assertTrue(more.isShown());
        more.performClick();

        ViewPager pager = page.findViewById(R.id.search_viewpager);
        // Index 1 is the hashtags tab, and the titles below put Videos at index 2.
        LooperWait.until("the hashtags' tab", () -> pager.getCurrentItem() == 1);
        List<String> names = rows("the hashtags' rows", tab(SearchHashTagView.class).findViewById(R.id.content_rv), 4,
                row -> row instanceof SearchHashTagItem ? ((TextView) row.findViewById(R.id.search_item_hashtag)).getText()
                        + " " + ((TextView) row.findViewById(R.id.search_item_video_count)).getText() : null);
        // Each row becomes its name, a space and its count text, so the list also fixes the order
        // the tab shows.
        assertEquals("[dance 3 video, cooking 3 video, cricket 2 video, comedy 3 video]", names.toString());

        // The tab strip's first child holds the title views, indexed like the pager pages.
        ViewGroup titles = (ViewGroup) ((ViewGroup) page.findViewById(R.id.search_viewpager_tabs)).getChildAt(0);
        assertEquals("Videos", ((TextView) titles.getChildAt(2)).getText().toString());
        titles.getChildAt(2).performClick();
        rows("the videos' tab", tab(SearchVideoView.class).findViewById(R.id.rv_ugc_videos), 1, SearchActivityTest::videoCard);
    }

    @Test
    public void whileTheServerIsDownResultsSayNoneAndTheHashtagsTabOffersARetry() throws Exception {
        // The finally block restarts the server even if an assertion fails, so later tests still
        // have it.
        StandInServer.stop();
        try {
            search("dance");
            SearchAllView all = tab(SearchAllView.class);
            LooperWait.until("the empty results", () -> all.findViewById(R.id.tv_message) != null
                    && all.findViewById(R.id.tv_message).isShown());
            assertEquals(page.getString(R.string.ugc_search_no_result),
                    ((TextView) all.findViewById(R.id.tv_message)).getText().toString());

            ViewGroup titles = (ViewGroup) ((ViewGroup) page.findViewById(R.id.search_viewpager_tabs)).getChildAt(0);
            titles.getChildAt(1).performClick();
            SearchHashTagView tags = tab(SearchHashTagView.class);
            View error = tags.findViewById(R.id.ll_error_tips);
            LooperWait.until("the error", error::isShown);
        } finally {
            // Only the port is taken from the configured server URL.
            StandInServer.start(Uri.parse(System.getProperty("vmlite.server")).getPort());
        }
        SearchHashTagView tags = tab(SearchHashTagView.class);
        // Retry reloads the hashtags once the server is back, and the error view is then hidden.
        tags.findViewById(R.id.ll_error_tips).findViewById(R.id.tv_retry).performClick();
        rows("the hashtags", tags.findViewById(R.id.content_rv), 1, row -> row instanceof SearchHashTagItem ? row : null);
        assertFalse(tags.findViewById(R.id.ll_error_tips).isShown());
    }

    @Test
    public void backLeavesTheResultsFirstAndTheTrendingTagsOpenTheirPages() {
        GridView trending = page.findViewById(R.id.search_trending_tag_layout);
        LooperWait.until("trending tags", () -> trending.getChildCount() > 0);
        assertEquals("dance", ((TextView) trending.getChildAt(0).findViewById(R.id.hash_tag)).getText().toString());

        search("dance");
        View results = page.findViewById(R.id.search_viewpager_content);
        assertTrue(results.isShown());
        // The first back clears the results and the text and keeps the activity, and only the
        // second back at the end finishes it.
        page.onBackPressed();
        assertFalse(results.isShown());
        assertEquals("", input.getText().toString());
        assertTrue(trending.isShown());
        assertFalse(page.isFinishing());

        // Position 0 with id 0 opens the first trending tag.
        trending.performItemClick(trending.getChildAt(0), 0, 0);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HashTagActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("dance", opened.getStringExtra("id"));

        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void historyKeepsTheTenLatestWordsOnceEachAndOutlivesThePage() {
        // A word of only spaces shows no results, and the expected list shows it is not stored
        // either.
        search("   ");
        assertFalse(page.findViewById(R.id.search_viewpager_content).isShown());
        for (int i = 1; i <= 11; i++) {
            search("word " + i);
        }
        // After eleven searches the history holds word 11 down to word 2, with word 1 dropped as
        // the oldest beyond ten. Searching word 5 again leaves that list unchanged, with no
        // duplicate and no move to the front.
        search("word 5");
        List<String> latest = new ArrayList<>();
        for (int i = 11; i >= 2; i--) {
            latest.add("word " + i);
        }
        assertEquals(latest, SearchHistory.getInstance().getHistory());

        // The history is cleared in memory after the page is destroyed, so its return when a new
        // page is set up shows it is saved and reloaded when the page is created.
        controller.pause().stop().destroy();
        SearchHistory.getInstance().getHistory().clear();
        Robolectric.buildActivity(SearchActivity.class).setup();
        assertEquals(latest, SearchHistory.getInstance().getHistory());
    }

    private void search(String word) {
        input.setText(word);
        // The search action is sent as the keyboard's search button would send it.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /** The results' page of this type, once the pager has added it. */
    private <T extends View> T tab(Class<T> type) {
        ViewPager pager = page.findViewById(R.id.search_viewpager);
        View[] found = {null};
        // Each poll scans the pager's current children, and the one-element array lets the lambda
        // keep the match for the return.
        LooperWait.until("the results' page", () -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                found[0] = type.isInstance(pager.getChildAt(i)) ? pager.getChildAt(i) : found[0];
            }
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    /** A video card of the "all" or "videos" tab; null for other rows. */
    private static View videoCard(View row) {
        // A row counts as a video card when its holder is a VideoItemHolder or has the simple name
        // SearchVideoViewHolder.
        RecyclerView.ViewHolder holder = ((RecyclerView) row.getParent()).getChildViewHolder(row);
        return holder instanceof VideoItemHolder || holder.getClass().getSimpleName().equals("SearchVideoViewHolder")
                ? row : null;
    }
}
