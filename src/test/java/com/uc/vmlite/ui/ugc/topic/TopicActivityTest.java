/*
 * Robolectric tests of TopicActivity, opened through TopicNavigator from a plain activity the way
 * a notice opens it, then built from the captured intent. They cover the shown topic "202" (host
 * details, counts, video grid, follow button), follow events about other users, a pull after pause
 * and resume, and the error view for the unknown topic "999". After each test, the user is signed
 * out and the "notice" cache is cleared so that neither carries into the next test. The rows
 * helper comes from SearchTestSupport.
 */
package com.uc.vmlite.ui.ugc.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.uc.base.LooperWait;
import com.uc.vmlite.R;
import com.uc.vmlite.entity.event.UGCFollowEvent;
import com.uc.vmlite.feed.cache.FeedCache;
import com.uc.vmlite.manager.AppTestSupport;
import com.uc.vmlite.ui.search.SearchTestSupport;
import com.uc.vmlite.widgets.PullRefreshLayout;
import com.uc.vmlite.widgets.item.VideoShowLogHost;
import com.uc.vmlite.widgets.round.FollowButton;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

/** A topic's page: the hashtag's host with a follow button, its counts and its most liked videos. */
@RunWith(RobolectricTestRunner.class)
public class TopicActivityTest extends SearchTestSupport {
    @After
    public void signOut() {
        AppTestSupport.signOut();
        // Clears the one-null notice list that the first test puts in the cache.
        FeedCache.getInstance().setItems("notice", null);
    }

    private static TopicActivity open(String id) {
        // Returns the activity only; tests that need to pause and resume use opening, which
        // returns the controller.
        return opening(id).get();
    }

    private static ActivityController<TopicActivity> opening(String id) {
        // As a notice opens it, from the page on top.
        Activity notices = Robolectric.buildActivity(Activity.class).setup().get();
        // Robolectric does not start the topic page by itself, so the intent it would receive is
        // taken from the notices activity and built by hand.
        TopicNavigator.openTopicById(notices, id, "notice");
        Intent intent = shadowOf(notices).getNextStartedActivity();
        return Robolectric.buildActivity(TopicActivity.class, intent).setup();
    }

    @Test
    public void aTopicShowsItsHostAndVideosAndTheHostCanBeFollowed() {
        AppTestSupport.signIn("1003");
        // The notices page cached its last batch: a follow notice holds no video.
        FeedCache.getInstance().setItems("notice", Collections.singletonList(null));
        TopicActivity page = open("202");
        TextView title = page.findViewById(R.id.tvTitle);
        // contentEquals is used because getText returns a CharSequence, not a String.
        LooperWait.until("the topic", () -> "cooking".contentEquals(title.getText()));
        assertEquals("Vikram Nair", ((TextView) page.findViewById(R.id.topic_creator_name)).getText().toString());
        assertEquals("Creator", ((TextView) page.findViewById(R.id.topic_identity)).getText().toString());
        assertEquals("3", ((TextView) page.findViewById(R.id.tvHashVideos)).getText().toString());

        RecyclerView grid = page.findViewById(R.id.rv_ugc_videos);
        // Waits for three rows, reading a video id from each row that can log a show and null from
        // any other row. The TreeSet sorts the ids, so the grid's order does not affect the check.
        Set<String> shown = new TreeSet<>(rows("the videos", grid, 3,
                row -> row instanceof VideoShowLogHost ? ((VideoShowLogHost) row).getVideoId() : null));
        assertEquals("[3002, 3007, 3011]", shown.toString());

        FollowButton follow = page.findViewById(R.id.follow_view);
        assertTrue(follow.isShown());
        // The signed-in user starts out not following the host; after the tap, the state turns on
        // only once the follow has gone through.
        assertFalse(follow.getFollowState());
        follow.performClick();
        LooperWait.until("the follow", follow::getFollowState);
    }

    @Test
    public void followingAnotherUserLeavesTheHostUnfollowed() {
        // 1004 doesn't follow the host, 1002 (the first case follows him as 1003)
        AppTestSupport.signIn("1004");
        TopicActivity page = open("202");
        TextView title = page.findViewById(R.id.tvTitle);
        LooperWait.until("the topic", () -> "cooking".contentEquals(title.getText()));
        // as a video's page posts it when the user follows that video's creator, not the host 1002
        EventBus.getDefault().post(new UGCFollowEvent("1001", 1));
        assertFalse(((FollowButton) page.findViewById(R.id.follow_view)).getFollowState());
    }

    @Test
    public void aTopicPausedAndResumedStillTakesAPull() {
        ActivityController<TopicActivity> page = opening("202");
        LooperWait.until("the topic", () -> page.get().findViewById(R.id.rv_ugc_videos) != null);
        rows("the videos", page.get().findViewById(R.id.rv_ugc_videos), 3,
                row -> row instanceof VideoShowLogHost ? row : null);
        // the app goes to the background and comes back, its views kept
        page.pause().resume();
        PullRefreshLayout pull = page.get().findViewById(R.id.pullRefreshLayout);
        // Refreshing is set first so that the pull's end shows up as refreshing turning off.
        pull.setRefreshing(true);
        // A pull gesture is not simulated, so the layout's private listener is fetched by
        // reflection and called directly.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(pull, "refreshListener").onRefresh();
        LooperWait.until("the pull's answer", () -> !pull.isRefreshing());
    }

    @Test
    public void anUnknownTopicShowsTheErrorPicture() {
        TopicActivity page = open("999");
        View error = page.findViewById(R.id.topic_content_error_layout);
        // For topic "999", the error layout is shown and the root content layout is hidden.
        LooperWait.until("the error", error::isShown);
        assertFalse(page.findViewById(R.id.sl_root).isShown());
    }
}
