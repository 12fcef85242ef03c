/*
 * Opens UGCSearchActivity and taps its LineClearEditText at chosen x positions, with the text or
 * the end drawable checked after each step. Index 2 of getCompoundDrawables() is the right
 * drawable, which is present only while the input holds text. Each tap is a DOWN and an UP at the
 * same point, followed by a looper idle.
 */
package com.uc.vmlite.widgets.edittext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.uc.vmlite.R;
import com.uc.vmlite.ui.ugc.UGCSearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The author search's input: a clear button shows at its end while it holds text, and a tap on
 * the button empties it; a tap elsewhere keeps the text.
 */
@RunWith(RobolectricTestRunner.class)
public class LineClearEditTextTest {

    @Test
    public void clearButtonShowsWithTextAndEmptiesTheInput() {
        Activity page = Robolectric.buildActivity(UGCSearchActivity.class).setup().get();
        idle();
        LineClearEditText input = page.findViewById(R.id.etSearch);
        assertNull(input.getCompoundDrawables()[2]);

        input.setText("dance");
        idle();
        assertNotNull(input.getCompoundDrawables()[2]);
        // x 5 is near the start of the text, far from the button.
        tap(input, 5);
        assertEquals("a tap on the text keeps it", "dance", input.getText().toString());

        // Lands 2 px inside the edge of the right padding, over the end drawable.
        tap(input, input.getWidth() - input.getPaddingRight() - 2);
        assertEquals("", input.getText().toString());
        assertNull(input.getCompoundDrawables()[2]);
    }

    private static void tap(LineClearEditText input, float x) {
        long time = SystemClock.uptimeMillis();
        float y = input.getHeight() / 2f;
        // DOWN and UP at the same point 50 ms apart make a tap rather than a drag.
        input.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        input.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
