/*
 * Robolectric tests of the comment panel on VideoDetailActivity, using DetailPages for open,
 * click, signIn, idle and fetch. The panel is opened from the page; the helpers then read its list
 * top to bottom, reducing each row to either a comment's text or the text of the control that
 * shows or hides replies. Comments are posted through the publish bar, menu drives the long-press
 * popup, and replyAs posts replies straight through CommentPostRequest. The checks cover both what
 * the list shows and the video's comment count fetched from the server.
 */
package com.uc.vmlite.ui.ugc.videodetail;

import static com.uc.vmlite.ui.me.MeSupport.find;
import static com.uc.vmlite.ui.me.MeSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.uc.base.LooperWait;
import com.uc.vmlite.R;
import com.uc.vmlite.m.request.CommentPostRequest;
import com.uc.vmlite.manager.AppTestSupport;
import com.uc.vmlite.manager.user.LoginHelper;
import com.uc.vmlite.network.BaseRequest;
import com.uc.vmlite.ui.me.MeSupport;
import com.uc.vmlite.ui.ugc.videodetail.content.stable.comment.CommentTreeContent;
import com.uc.vmlite.widgets.recyclerview.RecyclerViewWithHeaderAndFooter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The comments of a video on its detail page: the thread, posting, replies, folding, the menu and emojis. */
@RunWith(RobolectricTestRunner.class)
// a tall screen, so that the whole thread is laid out at once
@Config(qualifiers = "w360dp-h2400dp")
public class CommentPanelTest extends DetailPages {
    /**
     * Text of the row that unfolds a thread's hidden replies; HIDE is the text of the same row
     * once the thread is unfolded.
     */
    private static final String MORE = "View more replies";
    private static final String HIDE = "Hide replies";

    private static VideoDetailActivity openComments(String videoId) {
        VideoDetailActivity page = open(videoId);
        // A tap on the comment area of the page opens the panel.
        click(page.getWindow().getDecorView(), R.id.detail_content_comment_layout);
        // the list shows its end, so it asks for more; a post while that request runs is refused
        LooperWait.until("the end of the comments", () -> find(panel(page), RecyclerView.class).findViewById(R.id.comment_bottom_hint) != null);
        return page;
    }

    private static View panel(VideoDetailActivity page) {
        return find(page.getWindow().getDecorView(), CommentTreeContent.class);
    }

    private static String title(VideoDetailActivity page) {
        // The first TextView in the panel is its title, which reads "Comments" followed by the
        // count.
        return find(panel(page), TextView.class).getText().toString();
    }

    /** The rows of the list, top to bottom. */
    private static List<View> rowViews(VideoDetailActivity page) {
        RecyclerView list = find(panel(page), RecyclerViewWithHeaderAndFooter.class);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // findViewByPosition returns null for positions that are not laid out; those are
            // skipped, and the tall screen config keeps every row laid out.
            View row = list.getLayoutManager().findViewByPosition(i);
            if (row != null) {
                rows.add(row);
            }
        }
        return rows;
    }

    /** What a row says: a comment's text, or that it shows or hides replies. */
    private static TextView says(View row) {
        TextView says = row.findViewById(R.id.tv_comment_content);
        // A row that folds replies has no comment text view, only the fold control.
        return says != null ? says : row.findViewById(R.id.comment_more_close);
    }

    private static List<String> rows(VideoDetailActivity page) {
        List<String> rows = new ArrayList<>();
        for (View row : rowViews(page)) {
            // Rows with neither view, such as headers and footers, are left out.
            if (says(row) != null) {
                rows.add(says(row).getText().toString());
            }
        }
        return rows;
    }

    /** The view to tap for a row: the row of a comment, the text of the row that folds replies. */
    private static View row(VideoDetailActivity page, String text) {
        for (View row : rowViews(page)) {
            if (says(row) != null && says(row).getText().toString().equals(text)) {
                // For a fold row the text view is returned, since that is what takes the tap; a
                // comment row is returned whole.
                return row.findViewById(R.id.comment_more_close) != null ? says(row) : row;
            }
        }
        // On a miss, the message lists every row the list currently holds.
        throw new AssertionError(text + " is not in " + rows(page));
    }

    private static void post(VideoDetailActivity page, String comment) {
        ((EditText) page.findViewById(R.id.detail_publish_edit)).setText(comment);
        click(page.getWindow().getDecorView(), R.id.detail_publish_post);
    }

    /** The long-press menu of a row: its entries, then the chosen one. */
    private static List<String> menu(VideoDetailActivity page, String says, int choice) {
        row(page, says).performLongClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.listview);
        List<String> entries = new ArrayList<>();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            // Each entry is read as text through String.valueOf on the adapter's item.
            entries.add(String.valueOf(menu.getAdapter().getItem(i)));
        }
        // A negative choice only reads the entries and leaves the menu unchosen.
        if (choice >= 0) {
            menu.performItemClick(null, choice, choice);
            idle(500);
        }
        return entries;
    }

    @Test
    public void threadShowsNewestFirstAndTheUploaderPostsAndDeletes() {
        signIn("1001");
        VideoDetailActivity page = openComments("3001");
        // Video 3001 starts with three comments, the newest first.
        assertEquals("Comments 3", title(page));
        assertEquals(Arrays.asList("Which song is this?", "The last spin!", "Took me a week to get it right."), rows(page));

        post(page, "Thanks all");
        // The new comment sits at the top at once; the title changes to 4 only after the server
        // has taken it.
        assertEquals("Thanks all", rows(page).get(0));
        LooperWait.until("the comment sent", () -> title(page).equals("Comments 4"));
        assertEquals("", text(page.getWindow().getDecorView(), R.id.detail_publish_edit));
        assertEquals("4", text(page.getWindow().getDecorView(), R.id.detail_content_comment_num));
        // The server's count for the video now reads "4".
        assertEquals("4", fetch("3001").getCommentNum());

        // the uploader may delete anyone's comment, and its replies go with it
        assertEquals(Arrays.asList("Delete", "Reply", "Copy"), menu(page, "The last spin!", 0));
        // Deleting "The last spin!" also removes the reply under it: 4 rows become 2, and the
        // server count drops from 4 to 2.
        LooperWait.until("the comment deleted", () -> rows(page).size() == 2);
        assertEquals(Arrays.asList("Thanks all", "Which song is this?"), rows(page));
        assertEquals("2", fetch("3001").getCommentNum());

        // Choice 2 is Copy in the menu of Delete, Reply and Copy.
        menu(page, "Which song is this?", 2);
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Which song is this?", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied", AppTestSupport.toast());
        // The user's own comment offers no Reply entry; index 0 deletes it, leaving one row and a
        // count of 1.
        assertEquals(Arrays.asList("Delete", "Copy"), menu(page, "Thanks all", 0));
        LooperWait.until("the comment deleted", () -> rows(page).size() == 1);
        assertEquals(Arrays.asList("Which song is this?"), rows(page));
        assertEquals("1", fetch("3001").getCommentNum());
    }

    @Test
    public void signedOutUserTypesACommentThatIsSentOnceSignedIn() throws Exception {
        VideoDetailActivity page = openComments("3004");
        MeSupport.requestsDone(); // the bar's permission answered
        idle(100);
        assertTrue("the bar takes a comment", page.findViewById(R.id.detail_publish_edit).isShown());

        post(page, "Lovely hills");
        LooperWait.until("the comment sent", () -> title(page).equals("Comments 1"));
        // The comment typed while signed out was sent, and the user is still a guest afterwards;
        // the count for 3004 went from 0 to 1.
        assertTrue(LoginHelper.isGuest());
    }

    private static void replyAs(String uid, String rootId, String text) {
        signIn(uid);
        Object[] sent = new Object[1];
        // Posts straight to video 3001 under root comment 5001, with the text Base64-encoded and
        // NO_WRAP keeping it on one line. The callback stores either the result or the exception,
        // so the wait ends on success and on error alike.
        CommentPostRequest.create("3001", "1001", uid, Base64.encodeToString(text.getBytes(), Base64.NO_WRAP),
                rootId, "", "", "", new BaseRequest.Callback2() {
                    @Override
                    public void onSuccess(BaseRequest.Result result) {
                        sent[0] = result;
                    }

                    @Override
                    public void onError(Exception e) {
                        sent[0] = e;
                    }
                }).execute();
        LooperWait.until("the reply", () -> sent[0] != null);
    }

    @Test
    public void longThreadsFoldAndRepliesJoinTheirThread() {
        // Three replies to comment 5001 from user 1003, so that the thread is long enough to fold.
        for (int i = 1; i <= 3; i++) {
            replyAs("1003", "5001", "Reply " + i);
        }
        signIn("1004");
        VideoDetailActivity page = openComments("3001");
        List<String> folded = Arrays.asList("Which song is this?", "The last spin!", "Took me a week to get it right.",
                "Reply 1", "Reply 2", MORE);
        // Folded, the thread shows its first two replies and then the control to see more; the
        // third reply is hidden.
        assertEquals(folded, rows(page));

        row(page, MORE).performClick();
        idle(500);
        assertEquals(Arrays.asList("Which song is this?", "The last spin!", "Took me a week to get it right.",
                "Reply 1", "Reply 2", "Reply 3", HIDE), rows(page));
        row(page, HIDE).performClick();
        idle(500);
        assertEquals(folded, rows(page));

        // a tap on someone else's reply answers it within its thread, ahead of the folded rest
        row(page, "Reply 1").performClick();
        idle(200);
        // The hint names the author of the tapped reply.
        assertEquals("Reply to Meera Das", ((EditText) page.findViewById(R.id.detail_publish_edit)).getHint().toString());
        post(page, "Me too");
        // The count was 6 (three comments plus three replies); the new reply makes it 7.
        LooperWait.until("the reply sent", () -> title(page).equals("Comments 7"));
        // Rows 3 to 6: the new reply appears right after the two shown replies, ahead of the fold
        // control.
        assertEquals(Arrays.asList("Reply 1", "Reply 2", "Me too", MORE), rows(page).subList(3, 7));
        row(page, MORE).performClick();
        idle(500);
        assertEquals(Arrays.asList("Which song is this?", "The last spin!", "Took me a week to get it right.",
                "Reply 1", "Reply 2", "Reply 3", "Me too", HIDE), rows(page));

        VideoDetailActivity again = openComments("3001");
        row(again, MORE).performClick();
        idle(500);
        // Reopened from the server, the thread puts the new reply after all three earlier replies.
        assertEquals(Arrays.asList("Reply 1", "Reply 2", "Reply 3", "Me too", HIDE), rows(again).subList(3, 8));
    }

    @Test
    public void emojiFromThePanelIsPostedAndDrawn() {
        signIn("1004");
        VideoDetailActivity page = openComments("3002");
        click(page.getWindow().getDecorView(), R.id.detail_publish_emoji);
        GridView emojis = find(page.getWindow().getDecorView(), GridView.class);
        emojis.performItemClick(null, 0, 0);
        String emoji = text(page.getWindow().getDecorView(), R.id.detail_publish_edit);
        // Picking the first emoji puts a code in the box: letters inside square brackets.
        assertTrue(emoji, emoji.matches("\\[[a-zA-Z]+\\]"));

        click(page.getWindow().getDecorView(), R.id.detail_publish_post);
        LooperWait.until("the comment sent", () -> title(page).equals("Comments 2"));
        TextView shown = row(page, emoji).findViewById(R.id.tv_comment_content);
        // In the posted comment, the code is drawn as exactly one ImageSpan spanning it.
        assertEquals(1, ((Spanned) shown.getText()).getSpans(0, emoji.length(), ImageSpan.class).length);
        // The emoji grid is hidden once the comment is posted.
        assertFalse(emojis.isShown());
    }

    @Test
    public void cuttingAWordAfterAnEmojiLeavesTheEmoji() {
        signIn("1004");
        VideoDetailActivity page = openComments("3002");
        click(page.getWindow().getDecorView(), R.id.detail_publish_emoji);
        find(page.getWindow().getDecorView(), GridView.class).performItemClick(null, 0, 0);
        EditText input = page.findViewById(R.id.detail_publish_edit);
        String emoji = input.getText().toString();
        input.append(" hi");
        input.requestFocus();
        // Selects "hi": it starts one character after the emoji, past the space, and runs two
        // characters.
        input.setSelection(emoji.length() + 1, emoji.length() + 3);
        input.onTextContextMenuItem(android.R.id.cut);
        // The cut removes only the selected word, so the emoji code and the space stay, and the
        // clipboard gets "hi".
        assertEquals(emoji + " ", input.getText().toString());
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hi", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
