/*
 * Checks liking from two entry points. An image card bound to a post has its like view tapped
 * twice while the user's like count on the server is polled. LikeManager is also called directly
 * with two requests, of which exactly one must fail. signIn and start come from ChatSupport, and
 * likedBy reads the count through UserDetailLoader, waiting on the looper until it arrives.
 */
package com.uc.vmlite.ui.ugc.like;

import static com.uc.base.LooperWait.until;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;

import com.uc.vmlite.R;
import com.uc.vmlite.entity.UGCUserDetail;
import com.uc.vmlite.ui.ugc.UGCVideo;
import com.uc.vmlite.ui.ugc.channel.cards.ImageCardHolder;
import com.uc.vmlite.ui.ugc.im.ChatSupport;
import com.uc.vmlite.ui.ugc.userinfo.UserDetailLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/** Likes sent from an image card of the feed reach the stand-in server; a refused one is told as a failure. */
@RunWith(RobolectricTestRunner.class)
public class LikeManagerTest extends ChatSupport {

    /** How many videos the user likes, as the server counts them. */
    private static int likedBy(String uid) {
        // A one-element array lets the callback lambda hand its result out.
        UGCUserDetail[] loaded = new UGCUserDetail[1];
        new UserDetailLoader(uid, detail -> loaded[0] = detail).load();
        until("the user detail", () -> loaded[0] != null);
        return loaded[0].mLikeVideoNum;
    }

    @Test
    public void theImageCardsLikeLikesThePostAndASecondTapTakesItBack() {
        signIn("1002");
        // User 1002 starts with three liked videos, so a like makes four and taking it back makes
        // three again.
        assertEquals(3, likedBy("1002"));
        Activity feed = start(Activity.class, null);
        View card = LayoutInflater.from(feed).inflate(R.layout.recycleview_item_image_list_item, null);
        UGCVideo post = new UGCVideo();
        post.setId("3004");
        post.setRecoId("reco-7");
        post.setUploaderUid("1004");
        post.setLikeCount("0");
        post.setUrl("");
        // Binding is what ties the card's like view to post 3004 and uploader 1004.
        new ImageCardHolder(card, null).bind(post);

        card.findViewById(R.id.tvLikeTv).performClick();
        // Polls the server rather than the card, so the check passes only once the request has
        // gone through.
        until("the like on the server", () -> likedBy("1002") == 4);
        card.findViewById(R.id.tvLikeTv).performClick();
        until("the like taken back", () -> likedBy("1002") == 3);
    }

    @Test
    public void aLikeTheServerRefusesIsToldAsAFailure() {
        List<String> answers = new ArrayList<>();
        LikeCallback answer = new LikeCallback() {
            public void onSuccess() {
                answers.add("liked");
            }

            public void onFailure() {
                answers.add("failed");
            }
        };
        signIn("1002");
        // One call names video 9999 and the other 3004; exactly one of the two answers must be a
        // failure.
        LikeManager.getInstance().like("reco-7", "9999", "", "", "1004", answer);
        LikeManager.getInstance().dislike("reco-7", "3004", "", "", "1004", answer);
        until("both answers", () -> answers.size() == 2);
        // The callbacks may come back in either order, so the answers are sorted: failed comes
        // before liked, giving [failed, liked] whichever arrives first.
        assertEquals("[failed, liked]", new TreeSet<>(answers).toString());
    }
}
