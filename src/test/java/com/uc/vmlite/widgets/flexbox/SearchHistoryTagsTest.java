/*
 * Writes five words into the "search_history_list" preference as a JSON array before
 * SearchActivity starts, so the page shows them as its history. The tests then check how the tags
 * wrap, that delete buttons remove words and hide the history once it is empty, and that a tap on
 * a tag searches for it. words() reads the word shown in each tag, in child order.
 */
package com.uc.vmlite.widgets.flexbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.ui.search.SearchActivity;
import com.uc.vmlite.utils.PrefUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The search page's history: its words as tags in a flow layout, each with a delete button; a tap
 * on a tag searches for its word.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchHistoryTagsTest {

    /**
     * Short and long words are mixed so that some lines hold several tags while others wrap.
     */
    private static final List<String> WORDS = Arrays.asList("cats", "a rather long search for dancing videos",
            "funny", "the longest search word of all the saved ones", "dogs");

    private SearchActivity page;
    private TagFlowLayout tags;

    @Before
    public void setUp() {
        // Builds a JSON array such as ["cats","a rather long …","funny",…] by joining the words;
        // this works because no word contains a quote.
        PrefUtils.commitString("search_history_list", "[\"" + String.join("\",\"", WORDS) + "\"]");
        page = Robolectric.buildActivity(SearchActivity.class).setup().get();
        idle();
        tags = page.findViewById(R.id.search_history_tag_layout);
    }

    @Test
    public void historyShowsAsTagsThatWrapIntoLinesWithinTheWidth() {
        assertTrue(tags.isShown());
        assertEquals(WORDS, words());
        int right = tags.getWidth() - tags.getPaddingRight();
        int lines = 1;
        for (int i = 0; i < tags.getChildCount(); i++) {
            View tag = tags.getChildAt(i);
            // Each tag must lie inside the padded width.
            assertTrue("tag " + i + " within the width", tag.getLeft() >= tags.getPaddingLeft() && tag.getRight() <= right);
            if (i > 0) {
                View before = tags.getChildAt(i - 1);
                // A tag whose top is below the previous tag's top starts a new line; otherwise it
                // must sit to the right of the previous tag.
                if (tag.getTop() > before.getTop()) {
                    lines++;
                    assertTrue("a new line starts below the last", tag.getTop() >= before.getBottom());
                } else {
                    assertTrue("side by side on one line", tag.getLeft() >= before.getRight());
                }
            }
        }
        // More than one line shows that tags wrap, and fewer than five lines shows that at least
        // one line holds two tags.
        assertTrue(lines > 1 && lines < WORDS.size());
    }

    @Test
    public void deleteRemovesTheWordAndTheLastOneHidesTheHistory() {
        // Deletes the second word, the long one.
        tags.getChildAt(1).findViewById(R.id.search_history_delete).performClick();
        idle();
        List<String> left = new ArrayList<>(WORDS);
        left.remove(1);
        assertEquals(left, words());

        // Always deletes the first remaining tag, idling after each click so the children update
        // before the count is read again.
        while (tags.getChildCount() > 0) {
            tags.getChildAt(0).findViewById(R.id.search_history_delete).performClick();
            idle();
        }
        // After the last word is removed, the whole history block is GONE, not just empty.
        assertEquals(View.GONE, page.findViewById(R.id.search_history_layout).getVisibility());
    }

    @Test
    public void tapOnATagSearchesItsWord() {
        // Child 2 holds "funny".
        tags.getChildAt(2).performClick();
        idle();
        EditText input = page.findViewById(R.id.etSearch);
        assertEquals("funny", input.getText().toString());
        assertTrue("the results show", page.findViewById(R.id.search_viewpager_content).isShown());
    }

    private List<String> words() {
        List<String> words = new ArrayList<>();
        for (int i = 0; i < tags.getChildCount(); i++) {
            words.add(((TextView) tags.getChildAt(i).findViewById(R.id.search_history_tag)).getText().toString());
        }
        return words;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
