/*
 * Routes taps on a TextView's text to the ClickableSpan under the finger, and counts a press
 * followed by a release within 500 ms as a click. On ACTION_DOWN over a span it selects the span's
 * text and records the time. On ACTION_UP it fires that span only if the press was recent enough.
 * Touches that miss every span clear the selection and go to LinkMovementMethod, and so do all
 * other actions. getInstance hands out one shared instance.
 */
package com.uc.vmlite.ui.ugc.im.ui.richtext;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class ClickableLinkMovementMethod extends LinkMovementMethod {

    /**
     * Time of the last ACTION_DOWN that landed on a span. Every widget using the shared instance
     * uses this same field, so a press on one widget affects the timing check for a release on
     * another.
     */
    private long lastClickTime;

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        int action = event.getAction();

        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Converts view coordinates into layout coordinates: subtract the padding, then add
            // the scroll. For example, a touch at x=120 with 20 px left padding and scrollX 30
            // maps to layout x=130.
            x -= widget.getTotalPaddingLeft();
            y -= widget.getTotalPaddingTop();

            x += widget.getScrollX();
            y += widget.getScrollY();

            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);

            // A zero-length query at off returns every ClickableSpan covering that character. When
            // several overlap, only node[0] is used.
            ClickableSpan[] node = buffer.getSpans(off, off, ClickableSpan.class);

            if (node.length != 0) {
                // If the press was 300 ms ago the span fires; if it was 700 ms ago nothing fires.
                // The event is still consumed below in both cases.
                if (action == MotionEvent.ACTION_UP) {
                    // only a quick tap counts as a click
                    if (System.currentTimeMillis() - lastClickTime < 500) {
                        node[0].onClick(widget);
                    }
                } else if (action == MotionEvent.ACTION_DOWN) {
                    Selection.setSelection(buffer,
                            buffer.getSpanStart(node[0]),
                            buffer.getSpanEnd(node[0]));
                    lastClickTime = System.currentTimeMillis();
                }
                // Returning true keeps LinkMovementMethod from also handling a DOWN or UP that hit
                // a span.
                return true;
            } else {
                Selection.removeSelection(buffer);
            }
        }

        return super.onTouchEvent(widget, buffer, event);
    }

    private static ClickableLinkMovementMethod instance;

    /**
     * The instance is created on the first call, without synchronization, and reused afterwards.
     */
    public static ClickableLinkMovementMethod getInstance() {
        if (instance == null) {
            instance = new ClickableLinkMovementMethod();
        }
        return instance;
    }
}
