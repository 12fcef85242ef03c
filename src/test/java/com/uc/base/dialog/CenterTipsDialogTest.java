/*
 * Builds the confirm dialog through DialogFactory with left and right buttons and a message, shows
 * it, and runs its 300 ms animation before each test. A button listener fires only once the close
 * animation ends, a repeated tap counts once, and a tap outside the content closes the dialog
 * without any listener. Back goes to the cancel listener. The one-button test switches the mode on
 * the same dialog and shows it again.
 */
package com.uc.base.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.uc.vmlite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The two-button confirm dialog as the upload list builds it to confirm a delete, and its one-button mode.
 */
@RunWith(RobolectricTestRunner.class)
public class CenterTipsDialogTest {

    /**
     * Filled by the listeners in call order; the confirm entry also records whether the listener
     * got this same dialog.
     */
    private final List<String> clicks = new ArrayList<>();
    private Activity activity;
    private CenterTipsDialog dialog;

    @Before
    public void showConfirm() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        CenterTipsDialog.ButtonInfo confirm = CenterTipsBuilder.Builder.create()
                .setTextRes(R.string.ugc_record_quit_confirm)
                .setListener((d, tag) -> clicks.add("confirm " + (d == dialog)))
                .build();
        dialog = (CenterTipsDialog) DialogFactory.create(activity)
                .setLeftButton(CenterTipsBuilder.Builder.create().setTextRes(R.string.ugc_record_quit_cancel).build())
                .setRightButton(confirm)
                .setMessage(R.string.ugc_feed_header_delete_msg)
                .getDialog();
        // Only a cancel, such as back, should reach this listener; a button or outside tap must
        // not.
        dialog.setOnCancelListener(d -> clicks.add("cancel"));
        dialog.show();
        settle();
    }

    /** Runs the 300 ms show or dismiss animation to its end. */
    private void settle() {
        // 500 ms leaves margin over the 300 ms animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void confirmShowsItsTextsAndRunsTheListenerOnceClosed() {
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.ugc_feed_header_delete_msg),
                ((TextView) dialog.findViewById(R.id.tv_tips)).getText().toString());
        assertEquals(activity.getString(R.string.ugc_record_quit_cancel),
                ((Button) dialog.findViewById(R.id.btn_left)).getText().toString());
        Button right = dialog.findViewById(R.id.btn_right);
        assertEquals(activity.getString(R.string.ugc_record_quit_confirm), right.getText().toString());

        right.performClick();
        // The click only starts the close, so the listener has not run before settle().
        assertTrue("the listener waits for the close animation", clicks.isEmpty());
        settle();
        assertEquals("[confirm true]", clicks.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aDoubleTapConfirmsOnceAndTheDialogShowsAgainAfterwards() {
        Button right = dialog.findViewById(R.id.btn_right);
        right.performClick();
        // The second tap falls while the first close is running and must not confirm again.
        right.performClick();
        settle();
        assertEquals("[confirm true]", clicks.toString());

        dialog.show();
        settle();
        assertTrue(dialog.isShowing());
        // The fade-out left the window at lower alpha; showing again must bring it back to fully
        // opaque.
        assertEquals(1f, dialog.getWindow().getDecorView().getAlpha(), 0f);
    }

    @Test
    public void aTapOnTheContentKeepsItOpenAndOneAroundItClosesIt() {
        dialog.findViewById(R.id.layout_content).performClick();
        settle();
        assertTrue(dialog.isShowing());

        // A tap on the root, outside the content, closes the dialog but fires neither the button
        // nor the cancel listener.
        dialog.findViewById(R.id.layout_root).performClick();
        settle();
        assertFalse(dialog.isShowing());
        assertTrue(clicks.isEmpty());
    }

    @Test
    public void backCancelsIt() {
        dialog.onBackPressed();
        settle();
        assertFalse(dialog.isShowing());
        assertEquals("[cancel]", clicks.toString());
    }

    @Test
    public void oneButtonModeShowsTheOptButtonAndRunsItsListener() {
        // Switching mode after the dialog has been shown and closed; show() must then lay out the
        // single opt button.
        dialog.setButtonMode(CenterTipsDialog.ButtonMode.ONE_BUTTON);
        dialog.setOptButton(CenterTipsBuilder.Builder.create().setTextRes(R.string.ugc_record_quit_confirm)
                .setListener((d, tag) -> clicks.add("ok")).build());
        dialog.show();
        settle();
        Button opt = dialog.findViewById(R.id.btn_opt);
        assertEquals(activity.getString(R.string.ugc_record_quit_confirm), opt.getText().toString());

        opt.performClick();
        settle();
        assertEquals("[ok]", clicks.toString());
    }
}
