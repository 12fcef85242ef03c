/*
 * Drives PublishUploadDialog as a publish does: it sets the title and progress in steps, then
 * cancels. The test checks that the last text and the last progress value are shown, and that
 * cancel closes the dialog once its close delay has run.
 */
package com.uc.base.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.uc.vmlite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The progress dialog of the MV editor while a publish runs, driven as MvEditFragment drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class PublishUploadDialogTest {

    @Test
    public void progressShowsAsItComesAndCancelClosesTheDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PublishUploadDialog dialog = new PublishUploadDialog(activity, R.style.alert_dialog_full);
        dialog.setTitleText("0%");
        dialog.show();
        // Progress and title are changed in the same order as during a publish, with the dialog
        // already showing.
        dialog.setProgress(1);
        dialog.setTitleText("1%");
        dialog.setProgress(40);
        dialog.setTitleText("40%");
        // Runs any updates posted to the main looper before the views are read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dialog.isShowing());
        assertEquals("40%", ((TextView) dialog.findViewById(R.id.id_tv_title)).getText().toString());
        assertEquals(40, ((ProgressBar) dialog.findViewById(R.id.id_pro)).getProgress());

        dialog.cancel();
        // Cancel closes through the main looper, so the clock is advanced 500 ms first.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertFalse(dialog.isShowing());
    }
}
