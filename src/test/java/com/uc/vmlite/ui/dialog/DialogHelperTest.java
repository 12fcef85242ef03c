/*
 * Builds a dialog on a Robolectric activity and applies a configuration whose no button is shown
 * with its own text, color and click listener. It then shows the dialog and checks that the
 * first-line no button carries that text and color and that a click on it reaches the listener.
 */
package com.uc.vmlite.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.widget.TextView;

import com.uc.vmlite.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class DialogHelperTest {

    @Test
    public void anEnabledNoButtonShowsItsTextAndCallsItsListener() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AtomicBoolean tapped = new AtomicBoolean();
        Dialog dialog = DialogHelper.createDialog(activity);
        DialogHelper.show(dialog, new DialogConfig.Builder()
                .setShowNoButton(true)
                .setNoText("Later")
                .setNoTextColor(Color.RED)
                .setNoListener(v -> tapped.set(true))
                .build());
        dialog.show();

        TextView no = dialog.findViewById(R.id.common_dialog_first_line_no_button);
        assertEquals("Later", no.getText().toString());
        assertEquals(Color.RED, no.getCurrentTextColor());
        // performClick runs the listener on the calling thread, so the flag can be read right
        // after it with no wait.
        no.performClick();
        assertTrue(tapped.get());
    }
}
