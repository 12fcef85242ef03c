/*
 * Starts the discover activity and checks its hashtag grid, whose first child is a label view
 * holding the trending tags. A tap on a grid row or on a trending tag must start the hashtag
 * activity with a matching id, and back must finish the page. A second test turns the content
 * shield config on, answers the 18+ question with allow, and checks that the answer is stored so a
 * second launch asks nothing. The @After clears the three shield flags, so an answer stored by one
 * test cannot decide whether the dialog shows in another.
 */
package com.uc.vmlite.ui.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import com.uc.vmlite.R;
import com.uc.vmlite.common.AppConfig;
import com.uc.vmlite.ui.discover.label.DiscoverLabelView;
import com.uc.vmlite.ui.hashtag.HashTagActivity;
import com.uc.vmlite.ui.search.SearchTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** The discover page: a grid of hashtags under a row of trending tags, and the 18+ question. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverActivityTest extends SearchTestSupport {
    @After
    public void forgetTheAnswer() {
        // Each flag is set to false rather than removed, so a later getConfigBool reads false
        // whatever default it passes.
        for (String key : new String[] {"shield_config_isopen", "shield_isallow", "shield_dialog_isshow"}) {
            AppConfig.setConfigBool(key, false);
        }
    }

    @Test
    public void hashtagsShowUnderTrendingTagsAndEachOpensItsPage() {
        DiscoverActivity page = Robolectric.buildActivity(DiscoverActivity.class,
                new Intent().putExtra("refer", "me")).setup().get();
        RecyclerView grid = page.findViewById(R.id.rv_ugc_videos);
        // The mapper returns null for rows that have no tv_hashtag view, such as the trending
        // label row, so only hashtag rows give titles.
        List<String> titles = rows("the hashtags", grid, 4, row -> row.findViewById(R.id.tv_hashtag) == null ? null
                : ((TextView) row.findViewById(R.id.tv_hashtag)).getText().toString());
        assertEquals("[dance, cooking, travel, comedy]", titles.subList(0, 4).toString());
        // Position 0 is the trending-tag header, so the first hashtag row is child 1, which the
        // click below relies on.
        assertTrue(grid.getChildAt(0) instanceof DiscoverLabelView);
        ViewGroup labels = grid.getChildAt(0).findViewById(R.id.discover_trending_layout);
        assertEquals("#dance", ((TextView) labels.getChildAt(0).findViewById(R.id.hash_tag)).getText().toString());

        // Child 1 is the first hashtag row, titled dance, so the started intent must carry its id
        // 201 and that title.
        grid.getChildAt(1).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HashTagActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("201", opened.getStringExtra("id"));
        assertEquals("dance", opened.getStringExtra("title"));

        // A trending tag passes its bare name as the id, so the label text must equal that id with
        // a leading '#'.
        labels.getChildAt(1).performClick();
        opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HashTagActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(((TextView) labels.getChildAt(1).findViewById(R.id.hash_tag)).getText().toString(),
                "#" + opened.getStringExtra("id"));

        page.findViewById(R.id.back_img).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void adultContentIsAskedForOnceAndAnAllowIsKept() {
        // With the shield config on and no answer stored, the launch shows the 18+ question.
        AppConfig.setConfigBool("shield_config_isopen", true);
        Robolectric.buildActivity(DiscoverActivity.class).setup();
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked.isShowing());
        assertEquals("Show 18+ content?", ((TextView) asked.findViewById(R.id.tvMsg)).getText().toString());
        // btnRight is the allow answer: it closes the dialog and stores shield_isallow as true.
        asked.findViewById(R.id.btnRight).performClick();
        assertFalse(asked.isShowing());
        assertTrue(AppConfig.getConfigBool("shield_isallow", false));

        // reset clears Robolectric's record of dialogs, so a null latest dialog after the second
        // launch means that launch showed none.
        ShadowDialog.reset();
        Robolectric.buildActivity(DiscoverActivity.class).setup();
        assertNull(ShadowDialog.getLatestDialog());
    }
}
